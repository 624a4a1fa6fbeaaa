/*
 * Shows a RecyclerView list of collected articles, each row with a title, digest, cover image, hot
 * tag and a checkbox that appears only in select mode. The host supplies the list through
 * setArticles and switches select mode on or off, and onBindViewHolder binds each row and sets
 * checkbox visibility from that flag. In select mode a row click toggles the checkbox and the
 * article's checked flag, then reports the position to the listener. Otherwise the click marks
 * detailOpened and starts the article details screen.
 */
package com.brivenor.amer.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.entity.CollectPaperInfo;
import com.brivenor.amer.common.util.ImageLoader;
import com.brivenor.amer.common.widget.RoundRectImageView;
import com.brivenor.amer.ui.activity.PaperDetailsActivity;

import java.util.ArrayList;
import java.util.List;

public class CollectPaperAdapter extends RecyclerView.Adapter {

    /**
     * Starts as an empty list so getItemCount is 0 before setArticles is called; rows read and
     * write the checked flag on these beans directly.
     */
    private List<CollectPaperInfo.ArticlesBean> articles = new ArrayList<>();

    private boolean selectMode;

    /**
     * Set to true by a row click outside select mode; this class never resets it, so the host
     * reads and clears it through the accessors.
     */
    private boolean detailOpened;

    public boolean isDetailOpened() {
        return detailOpened;
    }

    public void setDetailOpened(boolean detailOpened) {
        this.detailOpened = detailOpened;
    }

    private Context context;

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public CollectPaperAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list reference without notifying the adapter, so rows change once the caller
     * triggers a refresh; null is accepted and counts as no items.
     */
    public void setArticles(List<CollectPaperInfo.ArticlesBean> articles) {
        this.articles = articles;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_collect_paper, parent, false);
        return new ArticleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ArticleViewHolder articleViewHolder = (ArticleViewHolder) holder;
        articleViewHolder.bind(position);

        // Visibility is set on every bind because holders are recycled, and a reused row would
        // otherwise keep the mode it was last bound with.
        if (selectMode) {
            articleViewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            articleViewHolder.checkBox.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        if (articles == null || articles.size() == 0) {
            return 0;
        } else {
            return articles.size();
        }
    }

    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private class ArticleViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;
        private TextView title;
        private ImageView hotTag;
        private TextView digest;
        private RoundRectImageView cover;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_item);
            cover = (RoundRectImageView) itemView.findViewById(R.id.iv_photo);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            digest = (TextView) itemView.findViewById(R.id.tv_content);
            hotTag = (ImageView) itemView.findViewById(R.id.iv_hot);
        }

        public void bind(final int position) {

            title.setText(articles.get(position).getTitle());
            digest.setText(articles.get(position).getDigested());

            // The hot tag shows only when getIsTop returns the string "2"; any other value,
            // including null, hides it.
            if ("2".equals(articles.get(position).getIsTop())) {
                hotTag.setVisibility(View.VISIBLE);
            } else {
                hotTag.setVisibility(View.GONE);
            }

            // The checkbox is restored from the bean on each bind, so a recycled view never shows
            // another article's selection.
            checkBox.setChecked(articles.get(position).isChecked());

            cover.setRoundRadius(15);
            cover.setType(1);
            ImageLoader.load(context.getApplicationContext(), articles.get(position).getCoverUrl(), cover);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // View and bean are toggled together so the state survives rebinding; position
                    // is the value captured when this row was bound.
                    if (selectMode) {
                        if (checkBox.isChecked()) {
                            checkBox.setChecked(false);
                            articles.get(position).setChecked(false);
                        } else {
                            checkBox.setChecked(true);
                            articles.get(position).setChecked(true);
                        }
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(position);
                        }
                    } else {
                        // 打开文章详情界面
                        detailOpened = true;
                        Intent intent = new Intent(context, PaperDetailsActivity.class);
                        // The article id is passed as an Integer extra under the key "id".
                        intent.putExtra("id", Integer.valueOf(articles.get(position).getArticleId()));
                        context.startActivity(intent);
                    }
                }
            });
        }
    }
}
