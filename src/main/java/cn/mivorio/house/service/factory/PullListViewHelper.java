/*
 * Wraps a pull-to-refresh list. Pulls set a page counter and call the subclass's updateData, and
 * taps are mapped from list positions to data indexes before OnItemClick. The subclass reports how
 * a load went through setRefreshComplete, the empty and finish toggles and setPage. setAdapter
 * must be called before taps can reach OnItemClick.
 */
package cn.mivorio.house.service.factory;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.mivorio.house.service.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * A pull-to-refresh list inside mainView (layout cell_pull_list): pulling down asks for page 1,
 * pulling up for the next page. It shows an empty view and an end-of-list footer on request.
 */
public abstract class PullListViewHelper extends BaseHelper {
    private PullToRefreshListView cell_pull_list_view;
    private View cell_pull_list_empty;
    private TextView finishView;
    /**
     * Starts at 1; a pull down resets it to 1 and a pull up raises it before updateData, so after
     * page 3 a pull up asks for 4.
     */
    private int page = 1;
    private BaseAdapter adapter;

    public PullListViewHelper(Activity context, View mainView) {
        super(context, mainView);
        cell_pull_list_view = (PullToRefreshListView) findViewById(R.id.cell_pull_list_view);
        cell_pull_list_empty = findViewById(R.id.cell_pull_list_empty);
        finishView = (TextView) View.inflate(context, R.layout.cell_pull_list_finish, null);
        ListView list = cell_pull_list_view.getRefreshableView();
        // Added here, before any adapter is set, and marked not selectable; it stays hidden until
        // setFinishShow.
        list.addFooterView(finishView, null, false);
        setFinishDismiss();
        cell_pull_list_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                updateData(page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                page++;
                updateData(page);
            }
        });
        cell_pull_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's positions count header views, so with one header, position 1 is data
                // index 0; the footer's position gives an index equal to getCount and is dropped.
                int index = position - cell_pull_list_view.getRefreshableView().getHeaderViewsCount();
                // Taps before setAdapter, or on a header or the footer, never reach OnItemClick.
                if (adapter != null && index >= 0 && index < adapter.getCount()) {
                    OnItemClick(index);
                }
            }
        });
    }

    /** Loads the given page (1 after a pull down). */
    public abstract void updateData(int page);

    /** A tap on the row of this index of the data. */
    public abstract void OnItemClick(int position);

    public void setMode(PullToRefreshBase.Mode mode) {
        cell_pull_list_view.setMode(mode);
    }

    /** The divider's colour and height, and the list's background colour (0 leaves it). */
    public void setDivider(int colorRes, int height, int backgroundRes) {
        ListView list = cell_pull_list_view.getRefreshableView();
        // colorRes is a colour resource id, resolved here to the colour itself.
        list.setDivider(new ColorDrawable(mContext.getResources().getColor(colorRes)));
        list.setDividerHeight(height);
        if (backgroundRes != 0) {
            cell_pull_list_view.setBackgroundResource(backgroundRes);
        }
    }

    public void setEmptyText(String text) {
        ((TextView) findViewById(R.id.cell_pull_list_empty_text)).setText(text);
    }

    public void setImageIcon(int resId) {
        ((ImageView) findViewById(R.id.cell_pull_list_empty_icon)).setImageResource(resId);
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        cell_pull_list_view.setAdapter(adapter);
    }

    /**
     * Lets a subclass set the counter, for instance back to the last page it loaded.
     */
    public void setPage(int page) {
        this.page = page;
    }

    public void setRefreshComplete() {
        // Ends the pull animation; the subclass calls it when a load finishes, or the list stays
        // in its refreshing state.
        cell_pull_list_view.onRefreshComplete();
    }

    public void setEmptyShow() {
        // Shows the empty view and hides the list; setEmptyDismiss reverses both, so these methods
        // never show the two together.
        cell_pull_list_empty.setVisibility(View.VISIBLE);
        cell_pull_list_view.setVisibility(View.GONE);
    }

    public void setEmptyDismiss() {
        cell_pull_list_empty.setVisibility(View.GONE);
        cell_pull_list_view.setVisibility(View.VISIBLE);
    }

    public void setFinishShow() {
        finishView.setVisibility(View.VISIBLE);
    }

    public void setFinishDismiss() {
        finishView.setVisibility(View.GONE);
    }
}
