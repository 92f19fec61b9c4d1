/*
 * Lists the player's collected items and lets the player pick up the item they stand on.
 * onCreateView binds an adapter to the shared item list. The back button redraws the maze fragment
 * and closes this one. The pickup button is enabled only when the location logic has marked an
 * item as pickable, and picking up moves that item from the maze into the list and clears the
 * pickable state.
 */
package za.ac.renneno.cs.geocastmazegame;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A fragment representing a list of Items.
 */
public class PlayerItemsFragment extends Fragment {

    /**
     * Lets the click listeners refer to the fragment, since this inside them is the listener.
     */
    private PlayerItemsFragment me = this;
    private ListView v;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(
                R.layout.fragment_playeritems, container, false);
        final ItemList itemList = ItemList.getInstance();
        // The adapter wraps the list from getItemArrayList itself, so notifyDataSetChanged redraws
        // from whatever that list holds.
        ItemListAdapter adapter = new ItemListAdapter(
                getActivity().getApplicationContext(), R.layout.listview_item_row,
                itemList.getItemArrayList(), inflater);

        v = (ListView) fragmentView.findViewById(R.id.itemListView);
        v.setAdapter(adapter);

        final Button back = (Button) fragmentView.findViewById(R.id.btnGoBackToMaze);
        // The listener is attached only when the layout shows the button.
        if (back.getVisibility() != View.GONE) {
            back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The maze fragment in R.id.mapFragment is redrawn before this fragment is
                    // removed, then the items button is shown again.
                    FragmentManager man = getActivity().getSupportFragmentManager();
                    SinglePlayerMazeFragment singleFrag =
                            (SinglePlayerMazeFragment) man.findFragmentById(R.id.mapFragment);
                    singleFrag.redraw();
                    man.beginTransaction().remove(me).commit();
                    Button b = (Button) getActivity().findViewById(R.id.itemsButton);
                    b.setVisibility(View.VISIBLE);
                }
            });
        }
        final Button pickup = (Button) fragmentView.findViewById(R.id.btnPickupItem);
        // Pickup state is read once, when the view is built; if the player reaches an item while
        // the list is open, the button keeps its old state.
        pickup.setEnabled(itemList.getPlayerCanPickup());
        if (itemList.getPlayerCanPickup()) {
            pickup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ListView listview = ((ListView) getActivity().findViewById(
                            R.id.itemListView));
                    ItemListAdapter adapter = (ItemListAdapter) listview
                            .getAdapter();
                    // The pickable item is used before it is cleared: it goes into the inventory,
                    // out of the maze and out of drawing, and only then is the reference set to
                    // null.
                    itemList.addItem(itemList.getPlayerCanPickupItem());

                    Maze.getInstance().removeitem(itemList.getPlayerCanPickupItem());
                    itemList.getPlayerCanPickupItem().setDrawing(false);
                    itemList.setPlayerCanPickup(false);
                    itemList.setPlayerCanPickupItem(null);
                    // Refreshes the list and disables the button, so the same item can't be taken
                    // twice from this view.
                    adapter.notifyDataSetChanged();
                    pickup.setEnabled(false);
                }
            });
        }
        return fragmentView;
    }

    /**
     * Caches a row's child views in its tag, so recycled rows skip the findViewById lookups.
     */
    static class ItemHolder {
        public ImageView imgIcon;
        public TextView txtTitle;
        public TextView txtDescription;
    }

    private class ItemListAdapter extends ArrayAdapter<MasterType> {

        private int layoutResourceId;

        private ArrayList<MasterType> data = null;

        public ItemListAdapter(Context mContext, int layoutResourceId,
                               ArrayList<MasterType> mItemDB, LayoutInflater mInflater) {
            super(mContext, layoutResourceId, mItemDB);
            this.layoutResourceId = layoutResourceId;
            this.data = mItemDB;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated and its holder stored only when no convertView is passed in
            // for reuse.
            View row = convertView;
            ItemHolder holder = null;

            if (row == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new ItemHolder();
                holder.imgIcon = (ImageView) row.findViewById(R.id.imgIcon);
                holder.txtTitle = (TextView) row.findViewById(R.id.txtTitle);
                holder.txtDescription = (TextView) row
                        .findViewById(R.id.txtDescription);

                row.setTag(holder);
            } else {
                holder = (ItemHolder) row.getTag();
            }

            MasterType masterType = data.get(position);
            holder.txtTitle.setText(masterType.getName());
            holder.txtDescription.setText(masterType.getDescription());
            holder.imgIcon.setImageResource(masterType.getImage());
            // Multiplies the icon by the item's colour; adding black leaves the result otherwise
            // unchanged.
            ColorFilter myfilter = new LightingColorFilter(
                    masterType.getColour(), Color.BLACK);
            holder.imgIcon.setColorFilter(myfilter);

            return row;
        }

    }

}
