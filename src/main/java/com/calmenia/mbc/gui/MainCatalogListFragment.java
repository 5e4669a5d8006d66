/*
 * Shows a page of catalogs through AllCatalogsAdapter and opens one when it is tapped. The page
 * index from the fragment arguments picks both the layout and the view mode passed to
 * CatalogBean.fetchAll. The list is reloaded on every resume. A tap stores the adapter's items and
 * the chosen catalog in MbcApplication static fields before starting the next activity. While a
 * catalog removal is running, the tap goes to the removal screen instead.
 */
package com.calmenia.mbc.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.ListFragment;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.CatalogBean;
import com.calmenia.mbc.data.NoteBean;
import com.calmenia.mbc.gui.adapters.AllCatalogsAdapter;
import com.calmenia.mbc.task.elementRemover.CatalogRemover;

import java.util.ArrayList;

public class MainCatalogListFragment extends ListFragment implements AdapterView.OnItemClickListener {

    private AllCatalogsAdapter adapter;

    public static final String EXTRA_MESSAGE_CATALOG_NAME = "com.calmenia.mbc.MESSAGE_CATALOG_NAME";
    public static final String EXTRA_MESSAGE_CATALOG_FOLDER_NAME = "com.calmenia.mbc.MESSAGE_CATALOG_FOLDER_NAME";

    private int mNum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to 0 when there are no arguments. Only 1 selects the catalog layout; any other
        // value selects the collection layout.
        mNum = getArguments() != null ? getArguments().getInt("viewpager_main") : 0;

        adapter = new AllCatalogsAdapter(getActivity());

        setListAdapter(adapter);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        if (mNum == 1)
            return inflater.inflate(R.layout.fragment_main_catalog_list, container, false);
        else
            return inflater.inflate(R.layout.fragment_main_collection_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set here, after onCreateView, because getListView needs the inflated list.
        getListView().setOnItemClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {

        // Reloads notes and catalogs each time, so changes made on other screens show up on
        // return.
        updateMainView();

        super.onResume();
    }

    private void updateMainView() {

        // get notebeans showing the bookmarks

        MbcApplication._NoteBeans = NoteBean.fetchAll();
        // A fresh list is handed to the adapter. onItemClick indexes the adapter's items with the
        // tapped position.
        adapter.setItems(new ArrayList<>(CatalogBean.fetchAll(MbcApplication.getViewMode(mNum))),MbcApplication.getViewMode(mNum));

    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // The position indexes the adapter's current items, so _CatalogBeans is taken from the
        // adapter before get(position).
        MbcApplication._CatalogBeans = adapter.getItems();

        MbcApplication._CatalogBean = MbcApplication._CatalogBeans.get(position);

        // If Catalog is currently removing the catalog, we can't go to the details
        if (CatalogRemover.getInstance().isRemoveInProgress()) {

            Intent intent = new Intent(getActivity(), CatalogRemoveActivity.class);
            intent.putExtra(EXTRA_MESSAGE_CATALOG_NAME, MbcApplication._CatalogBean.name);
            intent.putExtra(EXTRA_MESSAGE_CATALOG_FOLDER_NAME, MbcApplication._CatalogBean.reference);
            startActivity(intent);

        } else {

            // Get all NoteBeans : ArrayList<NoteBean>
            MbcApplication._NoteBeans = NoteBean.fetchAll();

            // go to list of series
            Intent intent = new Intent(getActivity(), AllSublevelsActivity.class);
            startActivity(intent);
        }
    }

}
