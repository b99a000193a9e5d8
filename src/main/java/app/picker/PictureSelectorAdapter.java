/*
 * One RecyclerView adapter that serves two lists, chosen by viewType at construction: 0 shows
 * album folders and 1 shows media previews. In folder mode, host holds the SelectorConfig and
 * items holds MediaAlbum entries. In preview mode, items holds MediaItem entries, host is handed
 * to each holder as its PreviewEventListener, and previewHolders maps each bound position to its
 * PreviewHolder. That map lets getPreviewHolder fetch a holder and releasePreviews release them
 * all. Attach and detach callbacks are forwarded only in preview mode.
 */
package app.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.fzksmsnh.skammn2.R;

import com.luck.picture.lib.config.SelectorConfig;
import app.holder.PreviewHolder;
import app.listener.ClickHandler;
import app.listener.PreviewEventListener;
import app.media.MediaAlbum;
import app.media.MediaItem;
import app.download.DownloadPaths;
import app.utils.ViewUtils;

import androidx.recyclerview.widget.RecyclerView;
import com.luck.picture.lib.entity.LocalMediaFolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public final class PictureSelectorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Fixed mode: 0 means the album folder list and 1 means the preview list. Every switch below
     * branches on it.
     */
    public final int viewType;
    /**
     * In folder mode this is the SelectorConfig from the constructor. In preview mode the
     * constructor leaves it null, and onBindViewHolder passes whatever it holds to each preview
     * holder.
     */
    public Object host;
    /**
     * Assigned from outside the class. getItemCount treats it as a non-null ArrayList in folder
     * mode, but as possibly null (count 0) in other modes.
     */
    public List items;
    /**
     * LinkedHashMap from position to PreviewHolder, created only when viewType is 1. Binding the
     * same position again replaces the stored holder but keeps the key's original place in
     * iteration order.
     */
    public Object previewHolders;

    public PictureSelectorAdapter(SelectorConfig adapter, int type) {
        super();
        this.viewType = type;
        switch (viewType) {
            case 1:
                this.previewHolders = new LinkedHashMap();
                break;
            default:
                this.host = adapter;
                break;
        }

    }

    @Override
    public int getItemCount() {
        switch (viewType) {
            case 0:
                return ((ArrayList) this.items).size();
            default:
                List list = this.items;
                return list != null ? list.size() : 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        switch (viewType) {
            case 1:
                // Preview item types are 2 for video, 3 for audio and 1 otherwise, judged from the
                // item's thumbnailPath. onCreateViewHolder uses the same numbers to choose a
                // layout.
                return DownloadPaths.isVideo(((MediaItem) this.items.get(position)).thumbnailPath)
                        ? 2
                        : (DownloadPaths.isAudio(((MediaItem) this.items.get(position)).thumbnailPath)
                        ? 3
                        : 1);
            default:
                // The default implementation returns 0, so all folder rows share one type.
                return super.getItemViewType(position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (viewType) {
            case 0:
                AlbumFolderViewHolder folderHolder = (AlbumFolderViewHolder) holder;
                SelectorConfig config = (SelectorConfig) this.host;
                MediaAlbum album = (MediaAlbum) ((ArrayList) this.items).get(position);
                String displayTitle = album.getDisplayTitle();
                int count = album.count;
                String coverUrl = album.subtitle;
                View itemView = folderHolder.itemView;
                ImageView firstImageView = folderHolder.firstImage;
                // 0 and 4 are View.VISIBLE and View.INVISIBLE, so an unselected album still keeps
                // the tag's space in the layout.
                folderHolder.selectTag.setVisibility(album.selected ? 0 : 4);
                LocalMediaFolder mediaAlbum = config.currentLocalMediaFolder;
                // The row is marked selected when the album id equals the bucket id of the
                // config's current folder. With no current folder, no row is selected.
                itemView.setSelected(mediaAlbum != null && album.id == mediaAlbum.getBucketId());
                // An audio cover gets a fixed placeholder. Otherwise the image at album.subtitle
                // is loaded, but only when an image engine is configured and the context is still
                // usable.
                if (DownloadPaths.isAudio(album.coverPath)) {
                    firstImageView.setImageResource(R.drawable.ps_audio_placeholder);
                } else if (config.imageEngine != null) {
                    Context context = itemView.getContext();
                    if (ViewUtils.isContextUsable(context)) {
                        // Glide requests 180x180 scaled by 0.5, then center-crops and rounds the
                        // corners with radius 8, showing the image placeholder until loading
                        // finishes.
                        Glide.with(context).asBitmap().load(coverUrl).override(180, 180).sizeMultiplier(0.5f).transform(new CenterCrop(), new RoundedCorners(8)).placeholder(R.drawable.ps_image_placeholder).into(firstImageView);
                    }
                }
                Context context2 = itemView.getContext();
                // The label is built from ps_camera_roll_num, with the display title and the album
                // count as its format arguments.
                folderHolder.folderName.setText(context2.getString(R.string.ps_camera_roll_num, displayTitle, Integer.valueOf(count)));
                itemView.setOnClickListener(new ClickHandler(this, position, album, 1));
                break;
            default:
                PreviewHolder baseViewHolder = (PreviewHolder) holder;
                baseViewHolder.eventListener = (PreviewEventListener) this.host;
                // The holder is recorded under its position before bind runs, so
                // getPreviewHolder(position) returns the holder most recently bound there.
                MediaItem item = position > this.items.size() ? null : (MediaItem) this.items.get(position);
                ((LinkedHashMap) this.previewHolders).put(position, baseViewHolder);
                baseViewHolder.bind(item, position);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        switch (viewType) {
            case 0:
                Context context = parent.getContext();
                // attachToRoot is false because RecyclerView attaches the row itself.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ps_album_folder_item, parent, false);
                AlbumFolderViewHolder holder = new AlbumFolderViewHolder(view);
                // The three view references are looked up once per holder and reused on every
                // rebind.
                holder.firstImage = view.findViewById(R.id.first_image);
                holder.folderName = view.findViewById(R.id.tv_folder_name);
                holder.selectTag = view.findViewById(R.id.tv_select_tag);
                return holder;
            default:
                PreviewHolder baseViewHolder;
                // itemType comes from getItemViewType: 2 gets the video layout, 3 the audio
                // layout, and anything else the image layout. The type is also passed on to
                // PreviewHolder.create.
                if (itemType == 2) {
                    parent.getContext();
                    baseViewHolder = PreviewHolder.create(parent, itemType, R.layout.ps_preview_video);
                } else if (itemType == 3) {
                    parent.getContext();
                    baseViewHolder = PreviewHolder.create(parent, itemType, R.layout.ps_preview_audio);
                } else {
                    parent.getContext();
                    baseViewHolder = PreviewHolder.create(parent, itemType, R.layout.ps_preview_image);
                }
                return baseViewHolder;
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Only preview holders are told about attach and detach; folder rows ignore both events.
        switch (viewType) {
            case 1:
                ((PreviewHolder) holder).onAttached();
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        switch (viewType) {
            case 1:
                ((PreviewHolder) holder).onDetached();
                break;
            default:
                break;
        }
    }

    /**
     * Calls release on every recorded holder, in the order their positions were first bound. The
     * entries stay in the map afterwards.
     */
    public void releasePreviews() {
        LinkedHashMap linkedHashMap = (LinkedHashMap) this.previewHolders;
        Iterator it = linkedHashMap.keySet().iterator();
        while (it.hasNext()) {
            PreviewHolder holder = (PreviewHolder) linkedHashMap.get((Integer) it.next());
            if (holder != null) {
                holder.release();
            }
        }
    }

    /**
     * When items is null, a new empty list is returned, so changes to it do not reach the adapter.
     */
    public ArrayList getItems() {
        ArrayList list = (ArrayList) this.items;
        return list != null ? list : new ArrayList<>();
    }

    /**
     * Returns null for any position that has not been bound in preview mode.
     */
    public PreviewHolder getPreviewHolder(int index) {
        return (PreviewHolder) ((LinkedHashMap) this.previewHolders).get(index);
    }
}
