/*
 * Shows a product picker inside the collect screen: a classify spinner (sp1), a supplier spinner
 * (sp2) and a keyword search with a method spinner (sp3) fill a list from the database through
 * SubProductsAddDataAdapter. Picking a row pushes the product's name, dimension and units into the
 * host CollectFragment's fields. productAdd wires everything when the main frame holds a
 * CollectFragment; otherwise it swaps in a QueryScanFragment. Selections, search text and the
 * chosen row are saved to the activity's preferences in onStop. They are replayed on the next
 * creation through the lastSelected fields, which the spinner callbacks use up one at a time so
 * each restore fires once. Header text views can be widened by a tap and dragged by a long press.
 */
package com.torbeno.android.scanand;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torbeno.android.scanand.om.Products;
import com.torbeno.android.scanand.view.LikEditText;
import com.torbeno.android.scanand.view.SubProductsAddCalssifyDataAdapter;
import com.torbeno.android.scanand.view.SubProductsAddCalssifyView;
import com.torbeno.android.scanand.view.SubProductsAddDataAdapter;
import com.torbeno.android.scanand.view.SubProductsAddQuerySuppliersDataAdapter;
import com.torbeno.android.scanand.view.SubProductsAddSuppliersView;
import com.torbeno.android.scanand.view.SubProductsAddView;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;

/**
 * Implements the click and long-click handlers itself so both header text views can share one pair
 * of handlers.
 */
public class SubProductsAddFragment extends MainMenuFragment implements
        OnLongClickListener, OnClickListener {
    private final static String TAG = SubProductsAddFragment.class.getName();

    /**
     * Keys in the activity's private preferences; onStop writes them, and productAdd and the sp1
     * and sp3 callbacks read them back.
     */
    public final static String LAST_SELECTED_LVPOSITION_KEY = "SubProductsAddFragment.LastSelectedLVPositionKey";
    public final static String LAST_SELECTED_CATEGORY_KEY = "SubProductsAddFragment.LastSelectedCategoryKey";
    public final static String LAST_SELECTED_SUPPLIER_KEY = "SubProductsAddFragment.LastSelectedSupplierKey";
    public final static String LAST_SELECTED_SEARCH_KEY = "SubProductsAddFragment.LastSelectedSearchKey";
    public final static String LAST_SELECTED_SEARCHVALUE_KEY = "SubProductsAddFragment.LastSelectedSearchValueKey";

    /**
     * Host collect fragment, set only when main_frameLayout1 holds one; every listener that uses
     * it is attached in that same branch.
     */
    CollectFragment CF;
    protected ListView lv;
    protected Spinner sp1;
    protected Spinner sp2;
    protected Spinner sp3;
    protected EditText et;
    /**
     * Index of the highlighted list row, or -1 when none; saved in onStop and used to reselect the
     * row after the list reloads.
     */
    protected int lastSelectedLVposition=-1;
    /**
     * Saved spinner positions waiting to be replayed; -1 or 0 means nothing to replay, and each is
     * reset to -1 once used so the follow-up callback runs the real query.
     */
    private int lastSelectedCategory=-1;
    private int lastSelectedSupplier=-1;
    private int lastSelectedSearch=-1;
    /**
     * Set just before a quiet setSelection so the next sp1 or sp2 callback only clears it and
     * leaves the current list untouched.
     */
    private int lastSelectedCategoryNoTrigger=-1;
    private int lastSelectedSupplierNoTrigger=-1;
    /**
     * Search text from the last session; a non-null, non-empty value means a search restore is
     * pending, which makes sp1 and sp2 skip their queries until sp3 clears it.
     */
    private String lastSelectedSearchValue;
    protected SubProductsAddDataAdapter adapter;
    /**
     * Limits the row restore to at most once per view creation; a user tap also sets it so later
     * reloads don't reselect the saved row.
     */
    private boolean islastSelectedLVpositionTriggered=false;

    /**
     * Stores the section number under the "index" argument key before the fragment is attached.
     */
    public static MainMenuFragment newInstance(int sectionNumber) {
        Log.v(TAG, "in SubProductsAddFragment newInstance("+sectionNumber+")");
        MainMenuFragment mf = new SubProductsAddFragment();
        Bundle args = new Bundle();
        args.putInt("index", sectionNumber);
        mf.setArguments(args);
        return mf;
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop start!");
        super.onStop();
        // getPreferences gives one private file per activity, so these keys live alongside
        // whatever else that activity stores.
        SharedPreferences settings = myActivity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Only views that were created are saved, so a fragment whose host was not a
        // CollectFragment leaves the stored spinner positions as they are.
        if (sp1!=null) editor.putInt(LAST_SELECTED_CATEGORY_KEY, sp1.getSelectedItemPosition());
        if (sp2!=null) editor.putInt(LAST_SELECTED_SUPPLIER_KEY, sp2.getSelectedItemPosition());
        if (sp3!=null) editor.putInt(LAST_SELECTED_SEARCH_KEY, sp3.getSelectedItemPosition());
        // An empty box writes nothing, so any search text stored earlier stays in place.
        if (et!=null && et.getText()!=null && et.getText().length()>0) 
            editor.putString(LAST_SELECTED_SEARCHVALUE_KEY, et.getText().toString());
        editor.putInt(LAST_SELECTED_LVPOSITION_KEY, lastSelectedLVposition);
        editor.commit();
        // The bound check keeps getItem in range if the list shrank; the row is deactivated here
        // and the restore path activates it again on the next creation.
        if (adapter!=null && lastSelectedLVposition!=-1 && lastSelectedLVposition<adapter.getCount()) {
            SubProductsAddView viewSPAV = adapter.getItem(lastSelectedLVposition);
            viewSPAV.setActivated(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return productAdd(inflater, container, savedInstanceState);
    }

    private View productAdd(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.sub_productsadd, container, false);
        // Rows write straight into the collect fragment's fields, so the picker is only built when
        // that fragment occupies the main frame.
        Fragment mmf = getFragmentManager().findFragmentById(R.id.main_frameLayout1);
        if (mmf instanceof CollectFragment) {
            CF = (CollectFragment)mmf;
            SharedPreferences settings = myActivity.getPreferences(Context.MODE_PRIVATE);
            lastSelectedCategory = settings.getInt(LAST_SELECTED_CATEGORY_KEY, -1);
            Log.d(TAG, "lastSelectedCategory="+lastSelectedCategory);
            lastSelectedSupplier = settings.getInt(LAST_SELECTED_SUPPLIER_KEY, -1);
            lastSelectedSearch = settings.getInt(LAST_SELECTED_SEARCH_KEY, -1);
            lastSelectedSearchValue = settings.getString(LAST_SELECTED_SEARCHVALUE_KEY, null);
            lastSelectedLVposition = settings.getInt(LAST_SELECTED_LVPOSITION_KEY, -1);
            islastSelectedLVpositionTriggered=false;
            // With no saved row, CF's top product info is cleared and CF returns to scan mode;
            // with one, the info is rebuilt later when the row is restored.
            if (lastSelectedLVposition==-1) {
                CF.clearTopProductsInfo();
                CF.resetToScanMode();
            }
            lv = (ListView) view.findViewById(R.id.sub_productsadd_listView1);
            sp1 = (Spinner) view.findViewById(R.id.sub_productsadd_spinner1);
            sp2 = (Spinner) view.findViewById(R.id.sub_productsadd_spinner2);
            sp3 = (Spinner) view.findViewById(R.id.sub_productsadd_spinner3);
            et = (EditText) view.findViewById(R.id.sub_productsadd_editText1);
            // All three adapters query through the inherited DBAdapter; the classify list loads at
            // once for the current company, while suppliers and products load from the spinner
            // callbacks.
            adapter = new SubProductsAddDataAdapter(myActivity,
                    DBAdapter);
            final SubProductsAddQuerySuppliersDataAdapter adapterSuppliers = new SubProductsAddQuerySuppliersDataAdapter(
                    myActivity, DBAdapter);
            final SubProductsAddCalssifyDataAdapter adapterClassify = new SubProductsAddCalssifyDataAdapter(myActivity, DBAdapter);
            adapterClassify.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()));
            sp1.setAdapter(adapterClassify);
            
            TextView qTV1 = (TextView)view.findViewById(R.id.sub_productsadd_header_textView1);
            qTV1.setOnLongClickListener(this);
            qTV1.setOnClickListener(this);
            TextView qTV2 = (TextView)view.findViewById(R.id.sub_productsadd_header_textView2);
            qTV2.setOnLongClickListener(this);
            qTV2.setOnClickListener(this);
            LinearLayout.LayoutParams params;
            // Both headers are detached and re-added in the order of the adapter's sequence list:
            // 0 adds qTV1, 1 adds qTV2, 2 adds nothing. A header whose number is missing from the
            // sequence stays detached.
            ViewGroup vg = (ViewGroup)qTV1.getParent();
            vg.removeAllViews();

            LinkedList<Integer> sequences = adapter.getSequences();
            for (Iterator<Integer> ir=sequences.iterator();ir.hasNext();) {
                int pos = ir.next();
                switch(pos) {
                case 0:
                    vg.addView(qTV1);
                    break;
                case 1:
                    vg.addView(qTV2);
                    break;
                case 2:
                    break;
                }
            }
            // A stored width of 0 leaves the header's layout width alone; other values overwrite
            // the width in its existing LayoutParams. For example, {0:150, 1:0} sets qTV1 to 150
            // and keeps qTV2 as laid out.
            TreeMap<Integer,Integer>  columns = adapter.getColumns();
            for (final Iterator<Integer> ir = columns.keySet().iterator(); ir.hasNext();) {
                int key = ir.next();
                int width = columns.get(key);
                if (width!=0) {
                    switch(key) {
                    case 0:
                        params = (LinearLayout.LayoutParams)qTV1.getLayoutParams();
                        params.width = width;
                        break;
                    case 1:
                        params = (LinearLayout.LayoutParams)qTV2.getLayoutParams();
                        params.width = width;
                        break;
                    case 2:
                        break;
                    }
                }
            }
            // sp1 has three paths: a quiet restore after a search, a skip while a search restore
            // is pending, and the normal path that replays a saved classify or loads suppliers and
            // products for the chosen one.
            sp1.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    SubProductsAddCalssifyView view = adapterClassify.getItem(position);
                    Log.d("LikSys", "sp1 onItemClick index=" + position+",name="+view.getClassify());
                    // Quiet path, set by sp3: suppliers are reloaded for the restored classify and
                    // the saved supplier is selected under its own NoTrigger flag. The product
                    // list is not queried, so the search results stay.
                    if (lastSelectedCategoryNoTrigger!=-1) {
                        Log.d(TAG, "lastSelectedCategoryNoTrigger called");
                        lastSelectedCategoryNoTrigger=-1;
                        // When the classify text equals the fixed literal, null is passed so the
                        // supplier query is not limited to one classify.
                        if (view.getClassify().equals("(\u5168\u90e8)")) adapterSuppliers.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()), null);
                        else adapterSuppliers.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()), view.getClassify());
                        sp2.setAdapter(adapterSuppliers);
                        SharedPreferences settings = myActivity.getPreferences(Context.MODE_PRIVATE);
                        lastSelectedSupplierNoTrigger = settings.getInt(LAST_SELECTED_SUPPLIER_KEY, -1);
                        if (lastSelectedSupplierNoTrigger!=-1) sp2.setSelection(lastSelectedSupplierNoTrigger);
                    } else {
                        // A pending search restore wins: the saved spinner positions are dropped
                        // so neither spinner overrides the search that sp3 will run.
                        if (lastSelectedSearchValue!=null && !lastSelectedSearchValue.equals("")) {
                            lastSelectedCategory=-1;
                            lastSelectedSupplier=-1;
                        } else {
                            // The search box is cleared because the list now comes from the
                            // spinner filters rather than a keyword.
                            et.setText("");
                            // Replays the saved classify: setSelection fires this listener again,
                            // and since lastSelectedCategory is then -1 the second call takes the
                            // query branch. Position 0 is excluded because it is already selected
                            // and would fire no new callback. Example: saved 3, the first call at
                            // 0 selects 3, and the second call loads classify 3.
                            if (lastSelectedCategory!=-1 && lastSelectedCategory!=0
                                    && lastSelectedCategory<sp1.getCount()) {
                                sp1.setSelection(lastSelectedCategory);
                                lastSelectedCategory=-1;
                            } else {
                                if (view.getClassify().equals("(\u5168\u90e8)")) adapterSuppliers.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()), null);
                                else adapterSuppliers.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()), view.getClassify());
                                sp2.setAdapter(adapterSuppliers); 
                                // This "v1" query filters by classify only, with no supplier
                                // number.
                                adapter.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()), null, "v1", view.getClassify(), null,null);
                                lv.setAdapter(adapter);
                            }
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            
            });
            
            sp2.setOnItemSelectedListener(new OnItemSelectedListener() {
                
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    Log.d("LikSys", "sp2 onItemClick index=" + position);
                    // Swallows the single callback caused by the quiet supplier restore in sp1's
                    // first branch.
                    if (lastSelectedSupplierNoTrigger!=-1) {
                        Log.d(TAG, "lastSelectedSupplierNoTrigger called");
                        lastSelectedSupplierNoTrigger=-1;
                    } else {
                        if (lastSelectedSearchValue!=null && !lastSelectedSearchValue.equals("")) {
                            lastSelectedCategory=-1;
                            lastSelectedSupplier=-1;
                        } else {
                            et.setText("");
                            // Same replay as sp1: a saved position other than 0 and within range
                            // is selected, and the resulting second callback loads the list.
                            if (lastSelectedSupplier!=-1 && lastSelectedSupplier!=0 
                                    && lastSelectedSupplier<sp2.getCount()) {
                                sp2.setSelection(lastSelectedSupplier);
                                lastSelectedSupplier=-1;
                            } else {
                                SubProductsAddSuppliersView view = adapterSuppliers.getItem(position);
                                // The classify comes from sp1's current position, so the list is
                                // filtered by both classify and supplier number.
                                SubProductsAddCalssifyView viewc = adapterClassify.getItem(sp1.getSelectedItemPosition());
                                Log.d("LikSys", "You have selected item : "+ viewc.getClassify()+"/"+view.getSupplierNM());
                                adapter.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()), null, "v1", viewc.getClassify(), view.getSupplierNO(),null);
                                lv.setAdapter(adapter);
                                // Restores the saved row once: scrolls to it, activates it, hands
                                // it to CF as the chosen item and fills CF's top info. It is
                                // skipped when the list now has no row at the saved index.
                                if (lastSelectedLVposition!=-1 && lastSelectedLVposition<adapter.getCount()
                                        && !islastSelectedLVpositionTriggered) {
                                    lv.setSelection(lastSelectedLVposition);
                                    SubProductsAddView tmpview = adapter.getItem(lastSelectedLVposition);
                                    tmpview.setActivated(true);
                                    adapter.notifyDataSetChanged();
                                    CF.viewSPAV = tmpview;
                                    CF.SelectedItemID = CF.viewSPAV.getItemID();
                                    islastSelectedLVpositionTriggered = true;
                                    setTopProductInfo();
                                }
                                // Focus moves to CF's first quantity field after every supplier
                                // query.
                                CF.et1.requestFocus();
                            }
                        }
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            }
            );
            // sp3's entries come from a string array resource; the search button compares the
            // selection against index 2 of this array.
            final String[] search_method = getResources().getStringArray(R.array.AddProducts__search_method);
            ArrayAdapter<String> aadapter = new ArrayAdapter<String>(getActivity(), R.layout.sub_productsadd_search_method, search_method);

            sp3 = (Spinner) view.findViewById(R.id.sub_productsadd_spinner3);
            sp3.setAdapter(aadapter);

            sp3.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    Log.d("LikSys", "sp3 onItemClick index=" + position);
                    // Replays a saved search method other than 0; the callback that setSelection
                    // causes then reaches the search branch.
                    if (lastSelectedSearch!=-1 && lastSelectedSearch!=0) {
                        sp3.setSelection(lastSelectedSearch); 
                        lastSelectedSearch=-1;
                    } else {
                        // Runs the saved search once: clearing lastSelectedSearchValue first marks
                        // the restore done and lets sp1 and sp2 query normally afterwards. The
                        // keyword is the text restored into et in productAdd.
                        if (lastSelectedSearchValue!=null && !lastSelectedSearchValue.equals("")) {
                            lastSelectedSearchValue=null;
                            String method = (String) sp3.getSelectedItem();
                            String keyword = et.getText().toString();
                            // A "v2" query with a null classify searches by keyword and method
                            // alone.
                            adapter.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()), null, "v2", null, keyword, method);
                            lv.setAdapter(adapter);
                            if (lastSelectedLVposition!=-1 && lastSelectedLVposition<adapter.getCount()
                                    && !islastSelectedLVpositionTriggered) {
                                lv.setSelection(lastSelectedLVposition);
                                SubProductsAddView tmpview = adapter.getItem(lastSelectedLVposition);
                                tmpview.setActivated(true);
                                adapter.notifyDataSetChanged();
                                CF.viewSPAV = tmpview;
                                CF.SelectedItemID = CF.viewSPAV.getItemID();
                                islastSelectedLVpositionTriggered = true;
                                setTopProductInfo();
                            }
                            SharedPreferences settings = myActivity.getPreferences(Context.MODE_PRIVATE);
                            // The category is restored quietly through NoTrigger, so sp1 does not
                            // replace the search results with a category query. The position already
                            // shown gets no callback, so the flag is not left set for it.
                            lastSelectedCategoryNoTrigger = settings.getInt(LAST_SELECTED_CATEGORY_KEY, -1);
                            if (lastSelectedCategoryNoTrigger==sp1.getSelectedItemPosition()) lastSelectedCategoryNoTrigger=-1;
                            if (lastSelectedCategoryNoTrigger!=-1) sp1.setSelection(lastSelectedCategoryNoTrigger);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });
            // Spinner selection callbacks run during layout, after this method returns, so the
            // restored text is already in et when sp3 reads it.
            if (lastSelectedSearchValue!=null && !lastSelectedSearchValue.equals("")) {
                et.setText(lastSelectedSearchValue);
            }
            
            // Whenever the search box gains focus, its id is recorded in CF.currentInputFocus;
            // losing focus only logs.
            et.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        Log.d(TAG, "input focus="+v.getId());
                        CF.currentInputFocus = v.getId();
                    } else {
                        Log.d(TAG, "input leave focus="+v.getId());
                    }
                }
            });
            // A long press toggles LikEditText's hide-soft-keyboard flag; gtv is shown while the
            // flag is set and hidden while the system keyboard is allowed. The second check casts
            // et to LikEditText without the instanceof test, so the layout's view has to be one.
            et.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View arg0) {
                    if (et instanceof LikEditText) {
                        ((LikEditText)et).setHideSoftKeyBoard(!((LikEditText)et).isHideSoftKeyBoard());
                    }
                    if (!((LikEditText)et).isHideSoftKeyBoard()) {
                        myActivity.gtv.setVisibility(View.GONE);
                    } else {
                        myActivity.gtv.setVisibility(View.VISIBLE);
                    }
                    return true;
                }
            });
            // The icon turns the system keyboard on: it clears the hide flag, hides gtv, focuses
            // et and asks the input manager to show input.
            ImageView iv1 = (ImageView)view.findViewById(R.id.sub_productsadd_imageView1);
            iv1.setOnClickListener(new OnClickListener() {
                public void onClick(View arg0) {
                    ((LikEditText)et).setHideSoftKeyBoard(false);
                    myActivity.gtv.setVisibility(View.GONE);
                    et.requestFocus();
                    InputMethodManager imm = (InputMethodManager)myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
                }
                
            });
            // Runs a keyword search in "v2" mode with the chosen method, hiding the keyboard
            // first.
            Button btn2 = (Button) view.findViewById(R.id.sub_productsadd_button2);
            btn2.setOnClickListener(new OnClickListener() {

                public void onClick(View arg0) {
                    String method = (String) sp3.getSelectedItem();
                    String keyword = et.getText().toString();
                    InputMethodManager imm = (InputMethodManager)myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                    // With the third search method, keywords longer than four characters show a
                    // dialog instead of running a query: "1234" searches, while "12345" shows the
                    // message.
                    if (method.equals(search_method[2])
                            && keyword.length() > 4) {
                        AlertDialog dialog = getAlertDialogForMessage(
                                getResources()
                                        .getString(
                                                R.string.Collect_DialogMessage2),
                                getResources().getString(
                                        R.string.Collect_Message2));
                        dialog.show();
                    } else {
                        adapter.gatherData(String.valueOf(myActivity.currentCompany.getCompanyID()), null, "v2", null, keyword, method);
                        lv.setAdapter(adapter);
                    }
                }
            });
            // A tap moves the highlight: the old row is deactivated if still in range, the new one
            // is activated and becomes CF's chosen item, and notifyDataSetChanged redraws both.
            lv.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                        int position, long id) {
                    Log.d("LikSys", "onItemClick index=" + position);
                    if (lastSelectedLVposition!=-1 && lastSelectedLVposition<adapter.getCount()) {
                        SubProductsAddView tmpview = adapter.getItem(lastSelectedLVposition);
                        tmpview.setActivated(false);
                    }
                    lastSelectedLVposition=position;
                    // Marks the restore as done so a later spinner reload does not reselect the
                    // saved row over the user's choice.
                    islastSelectedLVpositionTriggered = true;
                    CF.viewSPAV = adapter.getItem(position);
                    CF.viewSPAV.setActivated(true);
                    adapter.notifyDataSetChanged();
                    CF.SelectedItemID = CF.viewSPAV.getItemID();
                    setTopProductInfo();
                }
            });
            
       } else {
           // main_frameLayout1 does not hold a CollectFragment: switch to QueryScanFragment instead
           mmf = QueryScanFragment
                    .newInstance(R.id.mainmenu_item32);
            // The fade transaction replaces the main frame; the inflated view is still returned,
            // but with no listeners attached.
            FragmentTransaction ft = getFragmentManager()
                    .beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.replace(R.id.main_frameLayout1, mmf);
            ft.commit();
        }
        return view;

    }
    /**
     * Loads the chosen product by company and item ID and copies it into CF. tv2 gets the name
     * plus dimension and tv3 a unit summary; each of et1 to et3 is enabled with its unit as hint,
     * or cleared and disabled when that unit is null. It reads CF.viewSPAV, so callers must set
     * that first. Example: units box and pack with ratios 12.0 and 6.0 and no third unit give the
     * label, then " box:pack=12:6"; ratios are cast to int, so 2.5 shows as 2.
     */
    private void setTopProductInfo() {
        Products omP = new Products();
        omP.setCompanyID(myActivity.currentCompany.getCompanyID());
        omP.setItemID(CF.viewSPAV.getItemID());
        Log.d(TAG, omP.getCompanyID()+":"+omP.getItemID());
        omP.getProductsByKey(DBAdapter);

        // A null dimension shows as empty, leaving a trailing space after the name.
        CF.tv2.setText(CF.viewSPAV.getItemNM() + " " + (omP.getDimension() == null ? "" : omP.getDimension()));
        StringBuffer sb3 = new StringBuffer();
        sb3.append(getResources().getText(R.string.Collect_textView3)).append(" ");
        StringBuffer sb3b = new StringBuffer();
        if (omP.getUnit1()!=null) {
            sb3.append(omP.getUnit1());
            sb3b.append("=").append((int)omP.getRatio1());
            // Only the first quantity field takes focus, so entry starts at unit1.
            CF.et1.setEnabled(true); CF.et1.requestFocus();
            CF.et1.setHint(omP.getUnit1());
            CF.et1.setText(""); 
        }
        else  {
            CF.et1.setText(""); CF.et1.setHint("");
            CF.et1.setEnabled(false);
        }
        if (omP.getUnit2()!=null) {
            sb3.append(":").append(omP.getUnit2());
            sb3b.append(":").append((int)omP.getRatio2());
            CF.et2.setEnabled(true);
            CF.et2.setHint(omP.getUnit2());
            CF.et2.setText("");
        }
        else  {
            CF.et2.setText(""); CF.et2.setHint("");
            CF.et2.setEnabled(false);
        }
        if (omP.getUnit3()!=null) {
            sb3.append(":").append(omP.getUnit3());
            sb3b.append(":").append((int)omP.getRatio3());
            CF.et3.setEnabled(true);
            CF.et3.setHint(omP.getUnit3());
            CF.et3.setText("");
        }
        else  {
            CF.et3.setText(""); CF.et3.setHint("");
            CF.et3.setEnabled(false);
        }
        CF.tv3.setText(sb3.toString()+sb3b.toString());
    }
    /**
     * Widens a header by 10 pixels per tap, for example from 120 to 130. The width is stored in
     * the adapter under the column number parsed from the header's content description, which must
     * be integer text or parseInt throws. New LayoutParams replace the old ones and keep the
     * current height.
     */
    @Override
    public void onClick(View v) {
        TextView tv = (TextView)v;
        Log.d("LikSys", "onClick index=" + tv.getText()+tv.getContentDescription()+",width="+tv.getWidth());
        int newWidth = tv.getWidth()+10;
        adapter.setColumnWidth(Integer.parseInt(tv.getContentDescription().toString()), newWidth);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(newWidth,tv.getHeight());
        tv.setLayoutParams(params);
    }

    /**
     * Tags the header with the list adapter, then starts a drag with the header's own shadow and
     * the header itself as local state; returning true consumes the long press so no click
     * follows.
     */
    @Override
    public boolean onLongClick(View v) {
        TextView tv = (TextView)v;
        Log.d(TAG, "onLongClick index=" + tv.getText()+tv.getContentDescription()+",width="+tv.getWidth());
        tv.setTag(adapter);
        // Instantiates the drag shadow builder.
        View.DragShadowBuilder myShadow = new View.DragShadowBuilder(v);
        // Starts the drag
        tv.startDrag(null,  // the data to be dragged
                myShadow,  // the drag shadow builder
                v,      // 用來傳遞local state data
                0      // flags (not currently used, set to 0)
        );
   
        return true;
    }
}
