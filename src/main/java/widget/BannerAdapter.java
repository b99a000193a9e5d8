/*
 * Adapts a list of start pages for a RecyclerView-based pager. Each holder is a bare image view
 * created in code. Binding loads the page's image with Glide and sets a click listener that passes
 * the page's type and link on. The list is kept as given and read by position, so the item count
 * follows its current size.
 */
package widget;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import data.StartPage;
import kotlin.jvm.functions.Function2;

/**
 * The pages of the splash banner pager: one full-size image per start page; a click hands the
 * page's type and link to onClick.
 */
public final class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.Holder> {
    public final List<StartPage> pages;
    public final Function2<Integer, String, ?> onClick;

    public BannerAdapter(List<StartPage> pages, Function2<Integer, String, ?> onClick) {
        this.pages = pages;
        this.onClick = onClick;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView image = new AppCompatImageView(parent.getContext());
        // ViewPager2 requires its pages to fill it.
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // CENTER_CROP covers the whole page and trims whatever overflows, so images of any aspect
        // ratio fill it.
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new Holder(image);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        StartPage page = pages.get(position);
        Glide.with(holder.image).load(page.image).into(holder.image);
        // The listener is replaced on every bind, so a recycled holder's clicks go to the page it
        // now shows.
        holder.image.setOnClickListener(v -> onClick.invoke(page.type, page.link));
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public final ImageView image;

        public Holder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
