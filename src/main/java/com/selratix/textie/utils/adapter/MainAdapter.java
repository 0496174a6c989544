/*
 * Binds an in-memory list of ArticleItem to RecyclerView cards and mirrors drag reorders and swipe
 * deletions into the Database. A move is written to the database at once through swap. A dismissal
 * removes the card right away, but the row is deleted only when its snackbar closes without Undo.
 * The direction image is shown only while the list is empty, and notifyDataChanged keeps it in
 * step. The context must be an Activity, because it is cast when the adapter is built, and a
 * MainActivity, because it is cast when a card is tapped.
 */
package com.selratix.textie.utils.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selratix.textie.Editor;
import com.selratix.textie.MainActivity;
import com.selratix.textie.R;
import com.selratix.textie.utils.database.Database;
import com.selratix.textie.utils.item.ArticleItem;

import java.util.ArrayList;

public class MainAdapter extends RecyclerView.Adapter<MainAdapter.ArticleViewHolder>
        implements ItemTouchHelperAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private Database mDatabase;
    private ImageView direction;
    private View callbackView;
    /**
     * Set by the Undo action and read in the snackbar's onDismissed, which resets it, so that one
     * row deletion is skipped.
     */
    boolean isUndo = false;

    private ArrayList<ArticleItem> mData;

    public class ArticleViewHolder extends RecyclerView.ViewHolder
    {
        private View mView;
        private View back;

        private int normalColor;
        private int pressedColor;

        public View getmView() {
            return mView;
        }

        public ArticleViewHolder(View itemView, int normalColors, int pressedColors) {
            super(itemView);
            mView = itemView;

            normalColor = normalColors;
            pressedColor = pressedColors;
        }
    }

    public MainAdapter(Context context, Database database, ArrayList<ArticleItem> data, ImageView direction) {
        mContext = context;
        mData = data;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.direction = direction;
        // The drawer layout is the snackbar anchor used by onItemDismiss.
        callbackView = ((Activity) mContext).findViewById(R.id.drawerLayout);
        mDatabase = database;
    }

    @Override
    public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.article_item_view, parent, false);
        ArticleViewHolder ret = new ArticleViewHolder(view,
                mContext.getResources().getColor(R.color.article_item_background),
                mContext.getResources().getColor(R.color.article_item_background_pressed));

        return ret;
    }

    @Override
    public void onBindViewHolder(ArticleViewHolder holder, int position) {
        TextView title = holder.getmView().findViewById(R.id.title);
        TextView content = holder.getmView().findViewById(R.id.content);
        final ArticleItem item = mData.get(position);

        // With an empty title the title view is hidden and the content gets 5 lines instead of 3,
        // so the card keeps its height.
        if ("".compareTo(item.getTitle()) == 0) {
            content.setMaxLines(5);
            content.setLines(5);
            title.setVisibility(View.GONE);
        } else {
            title.setText(item.getTitle());
            content.setMaxLines(3);
            content.setLines(3);
            title.setVisibility(View.VISIBLE);
        }

        // Content longer than 100 characters is cut. For example, 150 characters show the first
        // 100 plus "...", while exactly 100 characters are shown whole.
        content.setText((item.getContent().length() > 100) ? item.getContent().substring(0, 100) + "..." : item.getContent());

        holder.getmView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the FAB menu is expanded, a tap only collapses it. Otherwise the Editor
                // opens with this item's id.
                if (((MainActivity) mContext).fab.isExpanded()) {
                    ((MainActivity) mContext).fab.collapse();
                } else {
                    Intent intent = new Intent(mContext, Editor.class);
                    intent.putExtra(Editor.PUSH_ID, item.getId());
                    mContext.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Call this after replacing the list contents so the empty-list hint follows the new count.
     */
    public void notifyDataChanged() {
        this.notifyDataSetChanged();

        if (getItemCount() == 0) {
            if (direction.getVisibility() == View.GONE)
                direction.setVisibility(View.VISIBLE);
        } else {
            if (direction.getVisibility() == View.VISIBLE)
                direction.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemMove(int from, int to) {
        // The database swap runs first, while both items still carry their original ids. It swaps
        // title and content between those two rows.
        mDatabase.swap(mData.get(from), mData.get(to));
        ArticleItem temp = mData.get(from);
        mData.set(from, mData.get(to));
        mData.set(to, temp);
        // The objects have swapped places, so their ids are swapped back and each position keeps
        // its id. For example, [id5 "A", id7 "B"] becomes [id5 "B", id7 "A"], which matches the
        // rows after the database swap.
        int i = mData.get(from).getId();
        mData.get(from).setId(mData.get(to).getId());
        mData.get(to).setId(i);
        notifyItemMoved(from, to);
    }

    @Override
    public void onItemDismiss(final int pos) {
        final ArticleItem temp = mData.get(pos);
        // The card goes at once, but the database row stays until the snackbar is dismissed. Undo
        // then only needs to reinsert the same object at pos.
        mData.remove(pos);
        notifyItemRemoved(pos);
        Snackbar snack = Snackbar.make(callbackView, temp.getTitle() + " have been removed", Snackbar.LENGTH_LONG);
        snack.setAction("Undo", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mData.add(pos, temp);
                notifyItemInserted(pos);
                isUndo = true;
            }
        });

        snack.setCallback(new Snackbar.Callback() {

            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                // A Snackbar also dismisses after its action is clicked, so this runs after Undo
                // too. That is why the flag is checked here.
                if (!isUndo)
                    mDatabase.remove(temp);
                isUndo = false;
            }
        });

        // Recolors the snackbar text and background from app colors.
        View sbView = snack.getView();
        TextView tv = sbView.findViewById(R.id.snackbar_text);
        tv.setTextColor(mContext.getResources().getColor(R.color.snack_bar_text));
        sbView.setBackgroundColor(mContext.getResources().getColor(R.color.snack_bar_background));
        snack.show();
    }
}
