/*
 * Adapts a list of MCSBroadStruct items to list-view rows, each row showing the item's GetName
 * text. A null list becomes an empty one in both the constructor and Refresh, so getCount and
 * getView never see null. Refresh also swaps the backing list and notifies the view. getView
 * inflates a new row or reuses one through ViewHolder, then updateUI attaches click and long-press
 * handlers that report the row position to the OnItemListener given at construction.
 */
package com.elrotix.mcsandroid.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrotix.mcsandroid.R;
import com.elrotix.mcsandroid.utils.MCSBroadStruct;

import java.util.ArrayList;
import java.util.List;

public class BroadcastListAdapter extends BaseAdapter {

    private Context mContext;

    private List<MCSBroadStruct> data;
    private OnItemListener listener_;
    private String TAG = "BroadcastListAdapter";
    /**
     * Holds the main layout of the row that getView bound most recently, and getFirstView returns
     * it; it stays null until some row has been bound.
     */
    private View mvFirst;

    public BroadcastListAdapter(Context context, List<MCSBroadStruct> data, OnItemListener
            listener) {
        this.mContext = context;
        this.data = data == null ? new ArrayList<MCSBroadStruct>(0) : data;

        this.listener_ = listener;
    }

    public void Refresh(List<MCSBroadStruct> data) {
        this.data = data == null ? new ArrayList<MCSBroadStruct>(0) : data;
        notifyDataSetChanged();
    }

    public View getFirstView() {
        return mvFirst;
    }

    /****
     * 适配器上面的数据集合的长度*/
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        // An empty list gives null here instead of indexing, but a position past the end of a
        // non-empty list still goes straight to List.get.
        if (data.size() <= 0 ) {
            return null;
        }

        Log.d("TAG", data.get(i).toString() + ";" + Integer.toString(i));

        return data.get(i);
    }


    /****
     * 方法返回在适配器中的索引对应的数据的记录ID*/
    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an item's id changes if a refresh puts it at another
        // index.
        return i;
    }

    /***
     * convertView参数是用于将之前加载好的布局进行缓存，以便之后可以进行重复利用的*/

    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {

       final MCSBroadStruct struct = this.data.get(i);
       View view = convertView;
        ViewHolder holder = null;


       //加载布局为一个视图
        if (convertView == null) {
            holder = new ViewHolder();
            //加载布局
            view = View.inflate(this.mContext, R.layout.layout_list_item,
                    null);
            holder.layout_list_item = (LinearLayout)view.findViewById(R.id
                    .layout_broad_item);
            holder.tv_content = (TextView) view.findViewById(R.id.broad_item_text);

            holder.layout_list_item.setLongClickable(true);
            holder.tv_content.setText(data.get(i).GetName());

            view.setTag(holder);
        } else {
            // A recycled row already carries its holder in its tag, so no view lookups are
            // repeated and only the text is reset for the new position.
            holder = (ViewHolder) convertView.getTag();
            holder.tv_content.setText(data.get(i).GetName());
        }

        mvFirst = holder.layout_list_item; // 即列表项的主体布局layout_list_item

        // Handlers are set on every bind, which replaces those left from the row's previous
        // position so that clicks report the current index.
        updateUI(i, holder,struct);

        return view;

    }

    protected  void updateUI(final int pos, ViewHolder holder, MCSBroadStruct struct) {
        // With a null listener no handlers are attached and taps on the row do nothing here.
        if (listener_ != null) {
            holder.layout_list_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("onClick", Integer.toString(pos));

                    listener_.OnItemClicked(pos);
                }
            });

            holder.layout_list_item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    Log.d("onLongClick", Integer.toString(pos));
                    listener_.OnItemLongPressed(pos);

                    // The long press is consumed, so releasing it does not also click the item.
                    return true;
                }
            });

        }


    }
    /*****
     * ListView列表优化
     * 使用ViewHolder的优势在于它能够将每条被重用的列表项设置ViewHolder，
     * 这样只有第一次加载布局时用得到findViewById()，之后都不需要，
     * 从而大大提升了ListView的效率*/


    static class ViewHolder {
        LinearLayout layout_list_item; // ListView的主体布局。具体布局内容往里面填
        TextView     tv_content; // 直播名称

    }
}
