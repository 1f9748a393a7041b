/*
 * Shows the help menu as a two-level expandable list built from string array resources, and opens
 * a help page when a child is tapped. The lists are built in onAttach, so they exist before
 * onCreateView hands them to the adapter. The base onCreateView inflates the layout, binds
 * expandable, sets the help title and shows the drawer toggle before the adapter is attached. A
 * child tap picks a mode from its group and child positions and swaps FragmentHelp1 into
 * fr_content, keeping this list on the back stack.
 */
package com.dalratro.x_igent_app.fragment.activity_fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import butterknife.Bind;

import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.adapter.HelpExpandableAdapter;
import com.dalratro.x_igent_app.fragment.help_fragment.FragmentHelp1;
import com.dalratro.x_igent_app.fragment.help_fragment.HelpSlidePageFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FragmentHelpList extends BaseFragment {
    /**
     * Filled by the base onCreateView through the generated view binder, so it is null until that
     * call.
     */
    @Bind(R.id.expandable) ExpandableListView expandable;
    private List<String> listGroup;
    private HashMap<String, List<String>> listChild;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_help_list;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.action_help);
    }

    @Override
    protected boolean showDrawerToggle() {
        return true;
    }

    @Override
    public void onAttach(Context context) {
        // Super runs first so context and the other base fields are set; setDataList reads
        // resources, which needs the fragment attached.
        super.onAttach(context);

        // Inisiasi data list
        setDataList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Checks the help item in the host activity's drawer menu; skipped when the activity does
        // not implement the listener.
        if (interactionListener != null) interactionListener.checkedDrawerMenuItem(R.id.action_help);
        // End of header

        // Inisiasi expandable list view
        HelpExpandableAdapter expandableAdapter = new HelpExpandableAdapter(context, listGroup, listChild);
        expandable.setAdapter(expandableAdapter);
        expandable.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPos, int childPos, long id) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                Bundle bundle = new Bundle();
                FragmentHelp1 fragmentHelp1 = new FragmentHelp1();
                // Every page opened from this list gets the sub-activity flag; only the mode
                // differs per child.
                bundle.putInt("activityMode", HelpSlidePageFragment.AS_SUB_ACTIVITY);
                // Group 0 maps children 0 and 1 to overview and tutorial; group 1 child 2, for
                // example, gives MODE_KEY_SHORTCUT. An unmapped child position returns true at
                // once, so the tap is consumed and nothing is committed.
                if (groupPos == 0) {
                    switch (childPos) {
                        case 0:
                            bundle.putInt("mode", HelpSlidePageFragment.MODE_OVERVIEW);
                            break;
                        case 1:
                            bundle.putInt("mode", HelpSlidePageFragment.MODE_TUTORIAL);
                            break;
                        default:
                            return true;
                    }
                } else if (groupPos == 1) {
                    switch (childPos) {
                        case 0:
                            bundle.putInt("mode", HelpSlidePageFragment.MODE_WHITELIST);
                            break;
                        case 1:
                            bundle.putInt("mode", HelpSlidePageFragment.MODE_LOCATION);
                            break;
                        case 2:
                            bundle.putInt("mode", HelpSlidePageFragment.MODE_KEY_SHORTCUT);
                            break;
                        case 3:
                            bundle.putInt("mode", HelpSlidePageFragment.MODE_HOMESCREEN_WIDGET);
                            break;
                        case 4:
                            bundle.putInt("mode", HelpSlidePageFragment.MODE_LOCKSCREEN_WIDGET);
                            break;
                        default:
                            return true;
                    }
                }
                // Back then pops FragmentHelp1 and returns to this list.
                transaction.addToBackStack(null);
                fragmentHelp1.setArguments(bundle);
                transaction.replace(R.id.fr_content, fragmentHelp1).commit();
                return true;
            }
        });
        return view;
    }

    /**
     * Each group title is the map key for its children: group 0 gets the general array, group 1
     * the specific one. help_menu_array needs at least two entries, or get(1) throws, and two
     * equal titles would let the second put overwrite the first.
     */
    private void setDataList() {
        listGroup = new ArrayList<>();
        listChild = new HashMap<>();
        listGroup = Arrays.asList(getResources().getStringArray(R.array.help_menu_array));
        List<String> listGeneral = Arrays.asList(getResources().getStringArray(R.array.general_menu_array));
        List<String> listSpesific = Arrays.asList(getResources().getStringArray(R.array.spesific_menu_array));
        listChild.put(listGroup.get(0), listGeneral);
        listChild.put(listGroup.get(1), listSpesific);
    }
}
