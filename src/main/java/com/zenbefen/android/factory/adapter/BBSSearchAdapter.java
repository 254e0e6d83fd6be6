/*
 * Shows the saved search history as a list, plus one row with an empty title that acts as a "clear
 * all history" button. getView picks the row style from whether the bean's title is empty. Tapping
 * a keyword row fills the shared EditText and sends a search broadcast. The delete controls remove
 * one stored row from the database and from items. Every removal ends in update(), which empties
 * the list once one row or none is left and then redraws.
 */
package com.zenbefen.android.factory.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alsavo.base.db.DDSqlite;
import com.alsavo.baseui.listview.DataAdapter;
import com.alsavo.baseui.widget.DDTextView;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.CommunityBBSBean;
import com.zenbefen.android.factory.views.MMAlert;

public class BBSSearchAdapter extends DataAdapter {

    /**
     * History store; single deletes match on the exact title shown in the row.
     */
    private DDSqlite fdb;
    private Context mContext;
    private EditText keyET;

    public BBSSearchAdapter(Context mContext, EditText keyET, DDSqlite fdb) {
        super(null);
        this.mContext = mContext;
        this.fdb = fdb;
        this.keyET = keyET;
    }

    /**
     * Called after every deletion. When at most one item is left, the list is emptied so that item
     * is not shown by itself, for example the empty-title clear-all row once the last keyword is
     * gone.
     */
    private void update() {
        if (items.size() <= 1) {
            items.clear();
        }
        notifyDataSetChanged();
    }


    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: a view is inflated only when none is passed in, and its child views
        // are looked up once and kept in the ViewHolder tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.community_search_record_item, null);
            convertView.setBackgroundColor(Color.WHITE);
            holder.textView = (DDTextView) convertView.findViewById(R.id.tv_search_match);
            holder.imgdel = (ImageView) convertView.findViewById(R.id.community_search_del_iv);
            holder.linear = (LinearLayout) convertView.findViewById(R.id.linear_back);
            holder.line = convertView.findViewById(R.id.community_search_line);
            holder.linear_del = (LinearLayout) convertView.findViewById(R.id.community_linear_del);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final CommunityBBSBean bean = (CommunityBBSBean) items.get(position);
        // A non-empty title marks a history keyword, and an empty or null title marks the
        // clear-all row. Both branches reset gravity, colour, visibility and listeners, because a
        // recycled view may have shown the other kind of row.
        if (!TextUtils.isEmpty(bean.getTitle())) {
            holder.linear.setGravity(Gravity.CENTER_VERTICAL);
            holder.textView.setGravity(Gravity.CENTER_VERTICAL);
            Util.setVisibility(holder.line, View.VISIBLE);
            holder.textView.setTextColor(Color.BLACK);
            Util.setVisibility(holder.imgdel, View.VISIBLE);

            final String keyword = bean.getTitle();
            holder.textView.setText(keyword);
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    keyET.setText(keyword);
                    // Moving the selection to the end puts the cursor after the filled-in keyword;
                    // this only works when the EditText holds a Spannable.
                    CharSequence text = keyET.getText();
                    if (text instanceof Spannable) {
                        Spannable spanText = (Spannable) text;
                        Selection.setSelection(spanText, text.length());
                    }
                    // 通知搜索页面执行搜索
                    Intent intent = new Intent();
                    // A receiver must match this action string and the name extra. The keyword is
                    // not sent in the intent; it is only placed in the EditText.
                    intent.setAction("com.zenbefen.android.factory.CommunitySearchActivity");
                    intent.putExtra("name", "search");
                    mContext.sendBroadcast(intent);
                }
            });
            holder.imgdel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Single quotes are doubled so the title stays a valid SQL string literal,
                    // e.g. it's becomes title='it''s'. The row is then dropped from items by the
                    // position captured when this view was bound.
                    fdb.deleteByWhere(CommunityBBSBean.class, "title='" + keyword.replace("'", "''") + "'");
                    items.remove(position);
                    update();
                }
            });
            holder.linear_del.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole delete area runs the same steps as the delete icon.
                    fdb.deleteByWhere(CommunityBBSBean.class, "title='" + keyword.replace("'", "''") + "'");
                    items.remove(position);
                    update();
                }
            });
        } else {
            holder.linear.setGravity(Gravity.CENTER);
            holder.textView.setGravity(Gravity.CENTER);
            Util.setVisibility(holder.line, View.INVISIBLE);
            holder.textView.setTextColor(Color.parseColor("#9f9f9f"));
            holder.textView.setText("清空所有历史记录");
            Util.setVisibility(holder.imgdel, View.GONE);
            // Removes the delete listener that a recycled keyword row may still carry, so this
            // row's delete area does nothing.
            holder.linear_del.setOnClickListener(null);
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Only confirming the dialog clears anything; the pre-click and cancel
                    // callbacks are empty.
                    MMAlert.showAlert(mContext, null, "确认清空?", "提示", null, null, new MMAlert.OnDialogClick() {

                        @Override
                        public void onClickPreListener(EditText et) {

                        }

                        @Override
                        public void onCancelListener(EditText et) {

                        }

                        @Override
                        public void onOkListener(String content) {
                            // A null condition is passed, so no title filter is applied; the
                            // in-memory list is then emptied to match.
                            fdb.deleteByWhere(CommunityBBSBean.class, null);
                            items.clear();
                            update();
                        }
                    }, true);
                }
            });
        }
        return convertView;
    }

    class ViewHolder {
        ImageView imgdel;
        LinearLayout linear;
        DDTextView textView;
        View line;
        LinearLayout linear_del;
    }
}
