/*
 * Wires the comment screen's views into its fields. bind looks up each required view by id from
 * the source and casts it into the matching field of the activity. unbind clears those fields.
 * CommentTimelineActivity calls ButterKnife.bind from loadContent, after its content layouts are
 * attached, so every id can be found by then.
 */
package com.dalratro.x_igent_app.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.dalratro.x_igent_app.R;

/**
 * The type parameter admits the activity and its subclasses, giving direct access to their
 * package-visible view fields.
 */
public class CommentTimelineActivity$$ViewBinder < T extends CommentTimelineActivity > implements ButterKnife.ViewBinder < T > {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// Lookups run in field order, and a cast to the declared field type follows each one.
		view = finder.findRequiredView(source, R.id.lv_comment, "field 'lvComment'");
		target.lvComment = finder.castView(view, R.id.lv_comment, "field 'lvComment'");
		view = finder.findRequiredView(source, R.id.et_comment, "field 'etComment'");
		target.etComment = finder.castView(view, R.id.et_comment, "field 'etComment'");
		view = finder.findRequiredView(source, R.id.ib_send, "field 'ibSend'");
		target.ibSend = finder.castView(view, R.id.ib_send, "field 'ibSend'");
		view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
		target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
		view = finder.findRequiredView(source, R.id.tv_date_time, "field 'tvDateTime'");
		target.tvDateTime = finder.castView(view, R.id.tv_date_time, "field 'tvDateTime'");
		view = finder.findRequiredView(source, R.id.tv_category, "field 'tvCategory'");
		target.tvCategory = finder.castView(view, R.id.tv_category, "field 'tvCategory'");
		view = finder.findRequiredView(source, R.id.iv_category, "field 'ivCategory'");
		target.ivCategory = finder.castView(view, R.id.iv_category, "field 'ivCategory'");
		view = finder.findRequiredView(source, R.id.tv_content, "field 'tvContent'");
		target.tvContent = finder.castView(view, R.id.tv_content, "field 'tvContent'");
		view = finder.findRequiredView(source, R.id.ci_photo_user, "field 'ciPhotoUser'");
		target.ciPhotoUser = finder.castView(view, R.id.ci_photo_user, "field 'ciPhotoUser'");
		view = finder.findRequiredView(source, R.id.iv_recommend, "field 'ivRecommend'");
		target.ivRecommend = finder.castView(view, R.id.iv_recommend, "field 'ivRecommend'");
		view = finder.findRequiredView(source, R.id.tv_recommend, "field 'tvRecommend'");
		target.tvRecommend = finder.castView(view, R.id.tv_recommend, "field 'tvRecommend'");
		view = finder.findRequiredView(source, R.id.iv_comment, "field 'ivComment'");
		target.ivComment = finder.castView(view, R.id.iv_comment, "field 'ivComment'");
		view = finder.findRequiredView(source, R.id.tv_comment, "field 'tvComment'");
		target.tvComment = finder.castView(view, R.id.tv_comment, "field 'tvComment'");
	}

	@Override
	public void unbind(T target) {
		target.lvComment = null;
		target.etComment = null;
		target.ibSend = null;
		target.tvName = null;
		target.tvDateTime = null;
		target.tvCategory = null;
		target.ivCategory = null;
		target.tvContent = null;
		target.ciPhotoUser = null;
		target.ivRecommend = null;
		target.tvRecommend = null;
		target.ivComment = null;
		target.tvComment = null;
	}
}
