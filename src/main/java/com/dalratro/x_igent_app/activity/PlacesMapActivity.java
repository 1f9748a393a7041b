/*
 * Shows nearby places of one chosen category on a map and in a collapsible list sorted by
 * distance, and lets the user call a place. The map's first location fix starts a background
 * places search at 5000. The result comes back through onPostExecute, which retries at ten times
 * the radius when nothing is found; otherwise it fills alRangePosition, redraws the markers and
 * zooms. List rows and markers share indices, so tapping a row focuses its marker and tapping a
 * marker scrolls to its row. A long press or an info-window tap asks whether to call, fetches the
 * place details, and dials once the call permission is held.
 */
package com.dalratro.x_igent_app.activity;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.splunk.mint.Mint;
import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.adapter.PlacesAdapter;
import com.dalratro.x_igent_app.background.asynctask.AsyncTaskInternetBase;
import com.dalratro.x_igent_app.background.asynctask.AsyncTaskLoadPlaceDetails;
import com.dalratro.x_igent_app.background.asynctask.AsyncTaskLoadPlaces;
import com.dalratro.x_igent_app.comparator.PlacelistPositionComparator;
import com.dalratro.x_igent_app.data_class.Place;
import com.dalratro.x_igent_app.data_class.PlaceDetails;
import com.dalratro.x_igent_app.data_class.Placelist;
import com.dalratro.x_igent_app.data_class.RangePosition;
import com.dalratro.x_igent_app.interfaces.AsyncTaskListener;
import com.dalratro.x_igent_app.interfaces.RecyclerViewListener;
import com.dalratro.x_igent_app.util.AnimationUtil;
import com.dalratro.x_igent_app.util.DialogUtil;
import com.dalratro.x_igent_app.util.GooglePlaces;
import com.dalratro.x_igent_app.util.ImageUtil;
import com.dalratro.x_igent_app.util.PlacesList;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;

public class PlacesMapActivity extends BaseActivity implements RecyclerViewListener, AsyncTaskListener, OnMapReadyCallback {

	/**
	 * Intent extra holding the place category index. 1 is used when it is absent, and values 1 to
	 * 9 select a toolbar title.
	 */
	public static final String EXTRA_PLACE_SELECTED = "placeSelected";
	/**
	 * Intent extra that, when true (the default), fills the list, draws the markers and makes
	 * marker taps scroll the list.
	 */
	public static final String EXTRA_PLACELIST_IS_VIEW_ALL = "placelistViewAll";
	/**
	 * Radius used for the first search and for every refresh; each "no place found" reply
	 * multiplies the current radius by 10.
	 */
	public static final int START_RADIUS = 5000;

	@Bind(R.id.tb_toolbar) Toolbar toolbar;
	@Bind(R.id.lv_item) RecyclerView recyclerPlaces;
	@Bind(R.id.iv_collapse) ImageView ivCollapse;
	@Bind(R.id.rl_collapse) RelativeLayout rlCollapse;
	@Bind(R.id.ll_list) LinearLayout llList;
	@Bind(R.id.tv_empty_item) AppCompatTextView tvEmptyItem;
	@Bind(R.id.rl_parent) RelativeLayout rlParent;

	/**
	 * Adapter over alRangePosition; that list is changed in place and the adapter is notified, and
	 * the list itself is never replaced.
	 */
	private RecyclerView.Adapter placesAdapter;
	/**
	 * Last places search response, null until a search returns; it is searched by place name when
	 * a call is requested.
	 */
	private PlacesList nearPlaces = null;
	private String reference = null;
	/**
	 * Places paired with their distance from the current location, kept sorted; row i corresponds
	 * to markers[i].
	 */
	private ArrayList<RangePosition> alRangePosition;
	private Location locationNow;
	private LatLng myLatLng;
	private GoogleMap map;
	/**
	 * Pixel margin around the camera bounds in zoomToTarget and onItemClickListener.
	 */
	private final int padding = 20;
	/**
	 * Current search radius: reset to START_RADIUS for each new search and grown by the retry in
	 * onPostExecute.
	 */
	int radius = 0;
	/**
	 * listMaxHeight is the expanded list height, which is half the parent height minus the
	 * collapse bar. llSubMenuHeight is the collapse bar height, used as the smallest bottom
	 * padding of the map.
	 */
	private int listMaxHeight, llSubMenuHeight;
	/**
	 * True while the list is expanded; collapseList sets it to the opposite of the state it is
	 * given.
	 */
	private boolean isListShow = false;
	/**
	 * Makes only the first location fix start a search; later fixes just update the stored
	 * location.
	 */
	private boolean isFirstTimeLocationChange = true;
	private int placeSelected;
	private Marker[] markers;
	private static final int REQUEST_CALL_PHONE = 1;
	/**
	 * tel: URI held while the call-phone permission request is pending.
	 */
	private String pendingCallUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts a Mint session with a key taken from string resources, before the rest of setup
		// runs.
		Mint.initAndStartSession(PlacesMapActivity.this, getResources().getString(R.string.splunkmint_api_key));
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			if (getSupportActionBar() != null)
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		SupportMapFragment mapFragment =
				(SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		// Map setup continues in onMapReady, which in turn waits for the first location fix before
		// any search runs.
		mapFragment.getMapAsync(this);

		final ViewTreeObserver vtoMap = rlParent.getViewTreeObserver();
		final ViewTreeObserver vtoCollapse = ivCollapse.getViewTreeObserver();

		// The two pre-draw listeners each run once, after measurement, and together produce
		// listMaxHeight. With a 1200 px parent and a 96 px collapse bar it becomes 600 − 96 = 504.
		// One adds and the other subtracts, so their order does not matter.
		vtoMap.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// The listener is removed first so that later redraws don't add the half height
				// again.
				rlParent.getViewTreeObserver().removeOnPreDrawListener(this);
				listMaxHeight += rlParent.getMeasuredHeight() / 2;
				return true;
			}
		});

		vtoCollapse.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				ivCollapse.getViewTreeObserver().removeOnPreDrawListener(this);
				llSubMenuHeight = ivCollapse.getMeasuredHeight();
				listMaxHeight -= llSubMenuHeight;
				return true;
			}
		});

		placeSelected = getIntent().getIntExtra(EXTRA_PLACE_SELECTED, 1);
		alRangePosition = new ArrayList<>();
		recyclerPlaces.setHasFixedSize(false);
		recyclerPlaces.setLayoutManager(new LinearLayoutManager(this));
		// The adapter holds the same list instance that readAllStatus clears and refills.
		placesAdapter = new PlacesAdapter(alRangePosition, this);
		recyclerPlaces.setAdapter(placesAdapter);
		recyclerPlaces.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
						.sizeResId(R.dimen.height_divider)
						.marginResId(R.dimen.icon_margin, R.dimen.icon_margin)
						.build());

		// The waiting dialog stays up until a search result arrives in onPostExecute.
		showWaitingDialog();

		rlCollapse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing the current state toggles it: a shown list collapses and a hidden one
				// expands.
				collapseList(isListShow);
			}
		});
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_places_map;
	}

	/**
	 * Menampilkan dialog opsi panggilan telepon
	 * @param placeName
	 */
	private void showOptionsDialog(final String placeName) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.you_want_to_call)
				+ " " + placeName + "?");
		builder.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// A null nearPlaces, results list or place name throws a
						// NullPointerException here, which becomes a toast instead of a details
						// request.
						try {
							// The place is found by exact name. With duplicate names the first
							// match wins, and if no name matches, reference keeps its value from
							// the previous call.
							for (int i = 0; i < nearPlaces.results.size(); i++) {
								if (nearPlaces.results.get(i).name.equals(placeName)) {
									Place place = nearPlaces.results.get(i);

									// Mengambil nilai reference poin
									reference = place.reference;
									break;
								}
							}

							// Menjalankan AsyncTaskLoadPlaceDetails untuk mendapatkan place details
							new AsyncTaskLoadPlaceDetails(getApplicationContext(), PlacesMapActivity.this).execute(reference);

						} catch (NullPointerException e) {
							Toast.makeText(getApplicationContext(), "Maaf, nomor telepon tidak tersedia", Toast.LENGTH_SHORT).show();
						}
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.no),
				null);

		// The previous dialog in the shared alertDialog field is passed to
		// DialogUtil.dismissAlertDialog before the field is replaced.
		DialogUtil.dismissAlertDialog(alertDialog);
		alertDialog = builder.create();

		showDialog();
	}

	/**
	 * Menampilkan list item tempat
	 * @param isEmptyList
	 */
	private void showList(boolean isEmptyList) {
		// The empty message and the list are shown alternately, never both at once.
		if (isEmptyList) {
			tvEmptyItem.setVisibility(View.VISIBLE);
			recyclerPlaces.setVisibility(View.GONE);
		} else {
			tvEmptyItem.setVisibility(View.GONE);
			recyclerPlaces.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Mengatur proses tampil dan tutupnya list item
	 * @param isVisible
	 */
	private void collapseList(boolean isVisible) {
		isListShow = !isVisible;
		if (isVisible) {
			ivCollapse.setImageResource(R.drawable.ic_expand_less_white_24dp);
			// The guards skip the animation when the list already has the target height:
			// collapsing needs a non-zero height, and expanding needs a height of zero or less.
			if (llList.getLayoutParams().height != 0) {

				// Untuk API >= 11 maka proses animasi menggunakan ValueAnimator
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// The animator drives llList's height from listMaxHeight down to 0, and the
					// update listener keeps the map's bottom padding in step.
					ValueAnimator valueAnimator = AnimationUtil.slideAnimator(llList, listMaxHeight, 0);
					valueAnimator.addUpdateListener(getMapPaddingValueAnimator());
					valueAnimator.start();
				} else {
					// Below API 11 the height and visibility change at once, with no animation,
					// and the map padding stays as it was.
					llList.setLayoutParams(new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							0));
					llList.setVisibility(View.GONE);
				}
			}
		} else {
			ivCollapse.setImageResource(R.drawable.ic_expand_more_white_24dp);
			if (llList.getLayoutParams().height <= 0) {

				// Untuk API >= 11 maka proses animasi menggunakan ValueAnimator
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					ValueAnimator valueAnimator = AnimationUtil.slideAnimator(llList, 0, listMaxHeight);
					valueAnimator.addUpdateListener(getMapPaddingValueAnimator());
					valueAnimator.start();
				} else {
					llList.setLayoutParams(new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							listMaxHeight));
					llList.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Mengatur padding bawah map mengikuti nilai ValueAnimator
	 * @return
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private ValueAnimator.AnimatorUpdateListener getMapPaddingValueAnimator() {
		return new ValueAnimator.AnimatorUpdateListener() {
			@Override
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public void onAnimationUpdate(ValueAnimator animation) {
				// Bottom padding is the animated list height plus the collapse bar, e.g. 504 + 96
				// = 600 when fully expanded, so the map controls stay above the list.
				map.setPadding(
						0, 0, 0,
						((Integer) animation.getAnimatedValue()) + llSubMenuHeight);
			}
		};
	}

	/**
	 * Menampilkan semua marker tempat
	 */
	private void drawAllMarker() {
		LatLng place;
		int size = alRangePosition.size();
		if (size != 0) {
			// The marker array is rebuilt in list order, so markers[i] matches alRangePosition
			// entry i after sorting; when the list is empty the previous array is kept. The
			// markers of an earlier search are taken off the map first.
			map.clear();
			markers = new Marker[size];
			for (int i = 0; i < size; i++) {
				Placelist placelist = alRangePosition.get(i).getPlacelist();
				place = new LatLng(placelist.getLatitude(), placelist.getLongitude());
				markers[i] = map.addMarker(ImageUtil.getPlacesMarker(placeSelected, place, placelist.getName(), placelist.getAddress()));
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.places_map, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean value = true;
		int id = item.getItemId();

		// home goes back, action_place frames the location and all markers, and action_refresh
		// restarts the search from START_RADIUS; any other item goes to the superclass.
		switch (id) {
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.action_place:
				zoomToTarget();
				break;
			case R.id.action_refresh:

				// Mulai dari radius terdekat
				radius = START_RADIUS;
				// Refresh does nothing until a location fix has arrived.
				if (locationNow != null) {

					// Menjalankan AsyncTaskLoadPlaces untuk mendapatkan list place
					new AsyncTaskLoadPlaces(getApplicationContext(), PlacesMapActivity.this)
							.execute(placeSelected,
									new LatLng(locationNow.getLatitude(), locationNow.getLongitude()),
									radius);
				}
				break;
			default:
				value = super.onOptionsItemSelected(item);
		}

		return value;
	}

	/**
	 * Melakukan zooming ke markers
	 */
	private void zoomToTarget() {

		// The bounds cover the current location and every marker, whichever of them exist.
		LatLngBounds.Builder builder = new LatLngBounds.Builder();

		// Include my current location
		if (locationNow != null) {
			builder.include(new LatLng(locationNow.getLatitude(), locationNow.getLongitude()));
		}

		// Include all markers
		if (markers != null && markers.length > 0) {
			for (Marker marker : markers) {
				builder.include(marker.getPosition());
			}
		}

		CameraUpdate cu;
		// build throws IllegalStateException when no point was included, e.g. before a location or
		// any markers exist; the zoom is then skipped.
		try {

			// Membuat batasan kamera yang mencakup semua posisi
			cu = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);

			// Memulai animasi perpindahan kamera selama 2000 ms
			map.animateCamera(cu, 2000, null);
		} catch (IllegalStateException ise) {
			ise.printStackTrace();
		}
	}

	/**
	 * Mengatur semua hal tentang status tempat dan list item tempat
	 */
	private void readAllStatus() {
		// Called only after a successful places search, and that search starts only with a
		// non-null locationNow.
		myLatLng = new LatLng(locationNow.getLatitude(), locationNow.getLongitude());
		// Categories 1 to 9 map to array_place_name entries 0 to 8; any other value keeps the
		// existing title.
		if (placeSelected > 0 && placeSelected < 10) {
			if (toolbar != null && getSupportActionBar() != null) {
				getSupportActionBar().setTitle(getResources().getStringArray(R.array.array_place_name)[placeSelected - 1]);
			}
		}

		// Apakah ingin melihat semua nama tempat dalam item list
		if (getIntent().getBooleanExtra(EXTRA_PLACELIST_IS_VIEW_ALL, true)) {
			Location locationReference = new Location("locationReference");
			locationReference.setLatitude(myLatLng.latitude);
			locationReference.setLongitude(myLatLng.longitude);
			Location locationTarget = new Location("targetPoint");

			ArrayList<Placelist> alPlacelist = new GooglePlaces().GetALPlacelist(nearPlaces, placeSelected);

			// Cleared in place because the adapter holds this same list.
			alRangePosition.clear();
			double range;
			for (int j = 0; j < alPlacelist.size(); j++) {
				locationTarget.setLatitude(alPlacelist.get(j).getLatitude());
				locationTarget.setLongitude(alPlacelist.get(j).getLongitude());

				// Menghitung jarak dari lokasi target dan lokasi saat ini (Dalam Meter)
				range = locationTarget.distanceTo(locationReference);
				// distanceTo returns metres; for example, a place 0.01° of latitude north of the
				// user is stored with a range of about 1112.
				alRangePosition.add(new RangePosition(alPlacelist.get(j), range));
			}

			// Mengurutkan data
			Collections.sort(alRangePosition, new PlacelistPositionComparator());
			// The adapter is notified after sorting, so the rows, and the markers drawn next,
			// follow the sorted order.
			placesAdapter.notifyDataSetChanged();

			// Mentambahkan markers
			drawAllMarker();

			// Melakukan zooming ke markers
			zoomToTarget();
		}
	}

	/**
	 * Do Something before execute to Load AsyncTask
	 */
	@Override
	public void onPreExecute() {
		// Each background task opens the waiting dialog again; onPostExecute closes it.
		showWaitingDialog();
	}

	/**
	 * Do Something after execute to Load AsyncTask
	 *
	 * @param result
	 */
	@Override
	public void onPostExecute(final Object... result) {
		dismissDialog();
		// Layout of result: task class simple name, Integer result code, status message, then a
		// PlacesList or PlaceDetails payload.
		String asyncTaskClassName = result[0].toString();
		final int resultCode = (Integer) result[1];
		final String toastMessage = result[2].toString();
		// Any task other than AsyncTaskLoadPlaces is handled as a place-details result.
		if (asyncTaskClassName.equals(AsyncTaskLoadPlaces.class.getSimpleName())) {
			nearPlaces = (PlacesList) result[3];
			// RESULT_NOT_SUCCESS together with a null payload means the request failed, which is
			// reported as an internet error.
			if (resultCode != AsyncTaskInternetBase.RESULT_NOT_SUCCESS && nearPlaces != null) {
				// This conversion is used here only to test whether the category yields any
				// places; readAllStatus converts the response again.
				ArrayList<Placelist> alPlacelist = new GooglePlaces().GetALPlacelist(nearPlaces, placeSelected);
				switch (toastMessage) {
					case "OK":
						if (nearPlaces.results != null && alPlacelist.size() > 0) {
							readAllStatus();
							showList(false);
						} else {
							showList(true);
						}
						break;
					case "Sorry no place found":
						// Example: 5000 becomes 50000, then 500000 on the next empty reply. The
						// early return skips the list expansion below.
						radius *= 10;

						// Ulangi AsyncTaskLoadPlaces dengan radius yang lebih besar
						new AsyncTaskLoadPlaces(getApplicationContext(), this)
								.execute(placeSelected,
										new LatLng(locationNow.getLatitude(), locationNow.getLongitude()),
										radius);
						return;
					default:
						showList(true);
						Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_SHORT).show();
						break;
				}
				// Every other search outcome ends with the list expanded: collapseList(false)
				// animates it open and sets isListShow back to true.
				isListShow = false;
				collapseList(isListShow);
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.err_internet), Toast.LENGTH_SHORT).show();
				showList(true);
			}
		} else {
			// Details results whose message is not OK are dropped without any message to the user.
			final PlaceDetails placeDetails = (PlaceDetails) result[3];
			if (toastMessage.equals("OK")) {

				// Menangani hasil dari thread ui
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (placeDetails.result != null) {
							String phone = placeDetails.result.formatted_phone_number;
							// A missing number is mapped to the same placeholder text that the
							// next check rejects.
							if (phone == null) {
								phone = "Not present";
							}
							if (!phone.equals("Not present")) {

								// Memulai aktivitas panggilan telepon
								String phoneCallUri = "tel:" + phone;
								// ACTION_CALL dials directly rather than opening the dialer, so the
								// call-phone permission is asked for first when it is not granted; the
								// call then follows in onRequestPermissionsResult.
								Intent phoneCallIntent = new Intent(Intent.ACTION_CALL);
								phoneCallIntent.setData(Uri.parse(phoneCallUri));
								if (ContextCompat.checkSelfPermission(PlacesMapActivity.this, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
									startActivity(phoneCallIntent);
								} else {
									pendingCallUri = phoneCallUri;
									requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
								}
							} else {
								Toast.makeText(getApplicationContext(), "Maaf, nomor telepon tidak ditemukan", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}
	}

	/**
	 * Melakukan Listener untuk item click listener
	 *
	 * @param viewId
	 * @param position
	 */
	@Override
	public void onItemClickListener(int viewId, int position) {
		// position must index markers, which is built from the same sorted list as the rows.
		if (position >= 0 && position < markers.length) {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			try {
				// map.getMyLocation() can return null before a fix. The resulting
				// NullPointerException is caught, and the bounds then hold only the marker.
				Location location = new Location("jak");
				location.setLatitude(map.getMyLocation().getLatitude());
				location.setLongitude(map.getMyLocation().getLongitude());
				builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
			} catch (NullPointerException npe) {
				npe.printStackTrace();
			}
			builder.include(markers[position].getPosition());

			CameraUpdate cu;

			// Membuat batasan kamera yang mencakup lokasi saat ini dan marker
			cu = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);

			// Memulai animasi perpindahan kamera selama 2000 ms
			map.animateCamera(cu, 2000, null);
			// Opens the place's info window; tapping it leads to the call dialog.
			markers[position].showInfoWindow();
		}
	}

	/**
	 * Melakukan Listener untuk item long click listener
	 *
	 * @param viewId
	 * @param position
	 * @return
	 */
	@Override
	public boolean onItemLongClickListener(int viewId, int position) {
		// position indexes alRangePosition directly, and the name then goes through
		// showOptionsDialog's name lookup.
		showOptionsDialog(alRangePosition.get(position).getPlacelist().getName());
		return true;
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		// The my-location layer must be enabled for the location-change listener below to receive
		// fixes.
		map.setMyLocationEnabled(true);
		map.getUiSettings().setCompassEnabled(true);
		map.getUiSettings().setMyLocationButtonEnabled(true);
		// The initial bottom padding is the collapse bar height; it is 0 if onMapReady runs before
		// the bar's pre-draw listener.
		map.setPadding(0, 0, 0, llSubMenuHeight);
		map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
			@Override
			public void onMyLocationChange(Location location) {
				locationNow = location;
				myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
				if (isFirstTimeLocationChange) {
					isFirstTimeLocationChange = false;

					// Mulai dari radius terdekat
					radius = START_RADIUS;
					if (locationNow != null) {

						// Menjalankan AsyncTaskLoadPlaces untuk mendapatkan list place
						new AsyncTaskLoadPlaces(getApplicationContext(), PlacesMapActivity.this)
								.execute(placeSelected,
										new LatLng(locationNow.getLatitude(), locationNow.getLongitude()),
										radius);
					}
				}
			}
		});

		map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				if (getIntent().getBooleanExtra(EXTRA_PLACELIST_IS_VIEW_ALL, true)) {
					int i;
					// A linear scan by marker id finds the row to scroll to.
					for (i = 0; i < markers.length; i++) {
						if (markers[i].getId().equals(marker.getId())) {
							break;
						}
					}
					// markers[i] is row i; if no marker matches, i equals markers.length.
					recyclerPlaces.scrollToPosition(i);
				}
				// Returning false keeps the map's default marker behaviour of centring the camera
				// and showing the info window.
				return false;
			}
		});

		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				// The marker title goes through the same name lookup as a long press on a list
				// row.
				showOptionsDialog(marker.getTitle());
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// The call resumes only when this request was granted and a URI is stored; a denial leaves
		// the call unplaced.
		if (requestCode == REQUEST_CALL_PHONE && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED && pendingCallUri != null) {
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(pendingCallUri)));
		}
	}
}
