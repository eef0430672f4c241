/*
 * Lets the user tick, reorder, pin and delete stocks in their saved stock list. The presenter
 * supplies the list through setListAdapter. The adapter keeps a second list of check flags, one
 * per stock at the same index. Tapping a row or its checkbox flips a flag and updates the delete
 * label with the count. Dragging or pinning moves a stock and its flag together, so the two lists
 * stay aligned. Delete shows a confirmation naming up to three checked stocks; confirming asks the
 * presenter to delete each checked stock and keeps the rest, while done hands the current order to
 * the presenter.
 */
package com.evritec.sifa.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.evritec.sifa.BaseActivity;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.beans.UserStock;
import com.evritec.sifa.components.TipsDialog;
import com.evritec.sifa.presenter.MyStockEditPresenter;
import com.evritec.sifa.utils.DialogUtils;
import com.evritec.sifa.view.IMyStockEditView;

import io.rong.imkit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自选股编辑界面
 */
public class MyStockEditActivity extends BaseActivity implements View.OnClickListener, IMyStockEditView {

    /**
     * 完成按钮
     */
    private TextView toolbarDone;

    /**
     * toolbar标题栏
     */
    private TextView toolbarTitle;

    /**
     * 全选
     */
    private TextView checkAll;

    /**
     * 删除
     */
    private TextView delete;

    /**
     * 自选股列表
     */
    private DragSortListView stockList;

    /**
     * Holds the shown stocks and their check flags; it stays null until the presenter first calls
     * setListAdapter, which is why the click handlers test it before use.
     */
    private MyStockAdapter myStockAdapter;

    /**
     * 自选股编辑界面presenter
     */
    private MyStockEditPresenter myStockEditPresenter;

    /**
     * 提示框
     */
    private TipsDialog tipsDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mystock_edit);

        toolbarDone = (TextView) findViewById(R.id.tv_toolbar_menu);
        toolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        checkAll = (TextView) findViewById(R.id.check_all);
        delete = (TextView) findViewById(R.id.delete);
        stockList = (DragSortListView) findViewById(R.id.lv_my_stock_list);
        // The activity is passed as the dialog's second argument, and onClick handles the dialog's
        // cancel and confirm button ids.
        tipsDialog = DialogUtils.createTipsDialog(this, this);

        // 拖动监听器
        DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
            // Removing at from and inserting at to on both lists keeps each flag at its stock's
            // index; for example, from 0 to 2 on [A,B,C] gives [B,C,A], and the flags shift the
            // same way.
            @Override
            public void drop(int from, int to) {
                // The check mark moves with its stock.
                UserStock item = myStockAdapter.getUserStocks().remove(from);
                myStockAdapter.getUserStocks().add(to, item);
                myStockAdapter.booleans.add(to, myStockAdapter.booleans.remove(from));
                myStockAdapter.notifyDataSetChanged();
            }
        };
        stockList.setDropListener(onDrop);
        stockList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips the flag of the tapped row, redraws so the checkbox shows it, then
                // recounts the checked stocks for the delete label.
                myStockAdapter.booleans.set(position, !myStockAdapter.booleans.get(position));
                myStockAdapter.notifyDataSetChanged();
                setDeleteStr();
            }
        });

        toolbarTitle.setText(R.string.title_my_stock_list);
        toolbarDone.setOnClickListener(this);
        checkAll.setOnClickListener(this);
        delete.setOnClickListener(this);

        myStockEditPresenter = new MyStockEditPresenter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests the list each time the screen returns to the foreground; setListAdapter then
        // replaces the data, which clears every check mark.
        myStockEditPresenter.initList();
    }

    /**
     * Shows the label with the count and the first colour when at least one flag is set. For
     * example, two checked stocks give the label plus " (2) ". With no adapter, no flags (an empty
     * list) or nothing checked, it shows the plain label in the second colour.
     */
    public void setDeleteStr() {
        if (myStockAdapter != null && myStockAdapter.booleans != null && myStockAdapter.booleans.size() > 0) {
            int count = getDeleteCount();
            if (count > 0) {
                delete.setText(getString(R.string.delete) + " (" + count + ") ");
                delete.setTextColor(getResources().getColor(R.color.f5143));
            } else {
                delete.setText(getString(R.string.delete));
                delete.setTextColor(getResources().getColor(R.color.f1133));
            }
        } else {
            delete.setText(getString(R.string.delete));
            delete.setTextColor(getResources().getColor(R.color.f1133));
        }
    }

    /**
     * Dereferences the adapter and its flags directly, so callers must first make sure both are
     * non-null.
     */
    private int getDeleteCount() {
        int count = 0;
        for (Boolean b : myStockAdapter.booleans) {
            if (b) {
                count++;
            }
        }
        return count;
    }

    @Override
    protected boolean checkUserLogin() {
        return false;
    }

    @Override
    public BasePresenter getBasePresenter() {
        return myStockEditPresenter;
    }

    /**
     * The first call creates the adapter and attaches it to the list view. Later calls reuse that
     * adapter and swap in the new list, which resets all flags to unchecked.
     */
    @Override
    public void setListAdapter(List<UserStock> stocks) {
        if (myStockAdapter == null) {
            myStockAdapter = new MyStockAdapter(this, stocks);
            stockList.setAdapter(myStockAdapter);
        } else {
            myStockAdapter.setUserStocks(stocks);
        }
    }

    @Override
    public void finishActivity() {
        finish();
    }

    public void showTipsDialog(String tips) {
        tipsDialog.show();
        tipsDialog.setTipsText(tips);
    }

    public void hideTipsDialog() {
        tipsDialog.hide();
    }

    /**
     * Keeps userStocks and booleans as parallel lists of equal length. The outer activity reads
     * and writes both fields directly, since a nested class's private fields are visible to its
     * enclosing class.
     */
    private static final class MyStockAdapter extends BaseAdapter {

        private MyStockEditActivity mContext;
        private List<UserStock> userStocks;
        private List<Boolean> booleans;

        public MyStockAdapter(MyStockEditActivity context, List<UserStock> userStocks) {
            this.mContext = context;
            setUserStocks(userStocks);
        }

        /**
         * Makes one false flag per stock. A null or empty list leaves the flags null rather than
         * empty, which is why every caller checks for null and size before reading them.
         */
        private void initBooleans() {
            if (userStocks != null && userStocks.size() > 0) {
                booleans = new ArrayList<>();
                for (int i = 0; i < userStocks.size(); i++) {
                    booleans.add(false);
                }
            } else {
                booleans = null;
            }
        }

        /**
         * Stores the list by reference, so later drags and pins reorder that same list object; any
         * new list always starts with every stock unchecked.
         */
        public void setUserStocks(List<UserStock> list) {
            userStocks = list;
            initBooleans();
            notifyDataSetChanged();
        }

        public List<UserStock> getUserStocks() {
            return userStocks;
        }

        @Override
        public int getCount() {
            return userStocks != null ? userStocks.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Declared final so that the click listeners created below can reach this row's
            // checkbox.
            final ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.my_stock_item, parent, false);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                viewHolder.stockNameText = (TextView) convertView.findViewById(R.id.stock_name_text);
                viewHolder.stockCodeText = (TextView) convertView.findViewById(R.id.stock_code_text);
                viewHolder.stockSourceText = (TextView) convertView.findViewById(R.id.stock_source_text);
                viewHolder.stockTop = (ImageButton) convertView.findViewById(R.id.stock_top);
                viewHolder.stockDrag = (ImageView) convertView.findViewById(R.id.stock_drag);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            UserStock stock = userStocks.get(position);
            viewHolder.stockCodeText.setText(stock.getStock().getStockCode());
            viewHolder.stockNameText.setText(stock.getStock().getStockName());
            viewHolder.stockSourceText.setText(stock.getStock().getSource());


            // Sets the checkbox from the flags on every bind, because a recycled row still shows
            // the state of the row it last displayed.
            viewHolder.checkBox.setChecked(booleans.get(position));
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder.checkBox.setChecked(viewHolder.checkBox.isChecked());
                    // Records the checkbox's new state as this row's flag, then refreshes the
                    // delete label with the new count.
                    booleans.set(position, viewHolder.checkBox.isChecked());

                    mContext.setDeleteStr();
                }
            });

            // The listener captures the position at bind time. notifyDataSetChanged rebinds every
            // row, so the captured positions match the new order. For example, pinning index 3 of
            // [A,B,C,D] gives [D,A,B,C].
            viewHolder.stockTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pin-to-top moves the stock and its check mark to index 0.
                    if (position != 0) {
                        UserStock item = getUserStocks().remove(position);
                        getUserStocks().add(0, item);
                        booleans.add(0, booleans.remove(position));
                        notifyDataSetChanged();
                    }
                }
            });

            return convertView;
        }

        static final class ViewHolder {
            CheckBox checkBox;
            TextView stockNameText;
            TextView stockCodeText;
            TextView stockSourceText;
            ImageButton stockTop;
            ImageView stockDrag;
        }
    }


    /**
     * Handles the done, select-all and delete controls, plus the cancel and confirm buttons of the
     * tips dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_toolbar_menu:
                if (myStockAdapter != null) {
                    // Passes the list in its current order, including any drag and pin changes
                    // made on this screen.
                    myStockEditPresenter.done(myStockAdapter.getUserStocks());
                }
                break;
            case R.id.check_all:
                // Select-all toggles. If any stock is unchecked, every stock becomes checked; only
                // when all are checked are all cleared. For example, with 3 stocks and 2 checked,
                // 2 < 3, so all become true; a second press gives 3 == 3, so all become false.
                if (myStockAdapter != null && myStockAdapter.booleans != null && myStockAdapter.booleans.size() > 0) {
                    int isTrue = 0;
                    for (Boolean b : myStockAdapter.booleans) {
                        if (b) {
                            isTrue++;
                        }
                    }
                    for (int i = 0; i < myStockAdapter.booleans.size(); i++) {
                        if (isTrue < myStockAdapter.booleans.size()) {
                            myStockAdapter.booleans.set(i, true);
                        } else {
                            myStockAdapter.booleans.set(i, false);
                        }
                    }
                    myStockAdapter.notifyDataSetChanged();
                    setDeleteStr();
                }
                break;
            case R.id.delete:
                if (myStockAdapter != null && myStockAdapter.booleans != null && myStockAdapter.booleans.size() > 0) {
                    // Collects the checked stocks in list order; the dialog only opens when at
                    // least one is checked.
                    List<UserStock> deleteStockList = new ArrayList<>();
                    for (int i = 0; i < myStockAdapter.userStocks.size(); i++) {
                        if (myStockAdapter.booleans.get(i)) {
                            deleteStockList.add(myStockAdapter.userStocks.get(i));
                        }
                    }
                    if (deleteStockList.size() > 0) {
                        String tips = "";
                        // The message names the first one, two or three checked stock names and
                        // ends with the checked count. With more than three, it adds an extra
                        // marker after the third name before the count.
                        if (deleteStockList.size() == 1) {
                            tips = "确定删除 '" + deleteStockList.get(0).getStock().getStockName() + " '" + getDeleteCount() + "支股票吗";
                        } else if (deleteStockList.size() == 2) {
                            tips = "确定删除 '" + deleteStockList.get(0).getStock().getStockName() + "' '" + deleteStockList.get(1).getStock().getStockName() + "' " + getDeleteCount() + "支股票吗";
                        } else if (deleteStockList.size() == 3) {
                            tips = "确定删除 '" + deleteStockList.get(0).getStock().getStockName() + "' '" + deleteStockList.get(1).getStock().getStockName() + "' '" + deleteStockList.get(2).getStock().getStockName() + "' " + getDeleteCount() + "支股票吗";
                        } else if (deleteStockList.size() > 3) {
                            tips = "确定删除 '" + deleteStockList.get(0).getStock().getStockName() + "' '" + deleteStockList.get(1).getStock().getStockName() + "' '" + deleteStockList.get(2).getStock().getStockName() + "' 等" + getDeleteCount() + "支股票吗";
                        }

                        showTipsDialog(tips);
                    }
                }
                break;
            case R.id.components_alert_dialog_cancle:
                hideTipsDialog();
                break;
            case R.id.components_alert_dialog_sure:
                // Splits the list: unchecked stocks go into a new list, and each checked stock
                // triggers its own presenter delete call with its code and source. The new list
                // then replaces the adapter data, which resets every flag. The label returns to
                // its plain form and the dialog closes.
                if (myStockAdapter != null && myStockAdapter.booleans != null && myStockAdapter.booleans.size() > 0) {
                    List<UserStock> userStockList = new ArrayList<>();
                    for (int i = 0; i < myStockAdapter.userStocks.size(); i++) {
                        if (!myStockAdapter.booleans.get(i)) {
                            userStockList.add(myStockAdapter.userStocks.get(i));
                        } else {
                            String code = myStockAdapter.userStocks.get(i).getStock().getStockCode();
                            String source = myStockAdapter.userStocks.get(i).getStock().getSource();
                            myStockEditPresenter.deleteUserStock(code, source);
                        }
                    }
                    myStockAdapter.setUserStocks(userStockList);
                    setDeleteStr();
                    hideTipsDialog();
                }
                break;
        }
    }
}
