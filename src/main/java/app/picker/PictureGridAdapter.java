/*
 * RecyclerView adapter for the media grid, with an optional camera tile in front. When showCamera
 * is true, position 0 is the camera tile and every other position maps to items[position - 1].
 * getItemViewType returns 1 for the camera, 3 for video, 4 for audio and 2 otherwise.
 * onCreateViewHolder turns that type into the matching layout and holder. onBindViewHolder either
 * binds the media item or wires the camera click to selectionMode.
 */
package app.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fzksmsnh.skammn2.R;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.config.SelectorConfig;
import app.config.SelectorProvider;
import app.holder.CameraHolder;
import app.holder.GridHolder;
import app.holder.ImageHolder;
import app.holder.PlayableHolder;
import app.listener.GridItemListener;
import app.media.MediaItem;
import app.download.DownloadPaths;
import app.utils.ViewUtils;


import java.util.ArrayList;

public final class PictureGridAdapter extends RecyclerView.Adapter<GridHolder> {
    public final SelectorConfig selectorConfig;
    /**
     * When true, this adds one to the item count and offsets every item index by one.
     */
    public boolean showCamera;

    public GridItemListener selectionMode;

    /**
     * Raw list whose elements are cast to MediaItem when a row's type is computed and when it is
     * bound.
     */
    public ArrayList items = new ArrayList();

    public PictureGridAdapter(Context context, SelectorConfig selectorConfig) {
        this.selectorConfig = selectorConfig;

    }

    @Override
    public int getItemCount() {
        // Example: 5 items with the camera shown give 6 rows.
        return showCamera ? items.size() + 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (showCamera && position == 0) {
            return 1;
        }
        // With the camera shown, position 3 reads items[2].
        MediaItem item = (MediaItem) items.get(showCamera ? position - 1 : position);
        String mimeType = item.thumbnailPath;
        // Video is checked before audio, and an item matching neither is typed as an image (2).
        if (DownloadPaths.isVideo(mimeType)) {
            return 3;
        }
        if (DownloadPaths.isAudio(mimeType)) {
            return 4;
        }
        return 2;
    }

    @Override
    public GridHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId;
        switch (viewType) {
            case 1:
                layoutId = R.layout.ps_item_grid_camera;
                break;
            case 3:
                layoutId = R.layout.ps_item_grid_video;
                break;
            case 4:
                layoutId = R.layout.ps_item_grid_audio;
                break;
            default:
                layoutId = R.layout.ps_item_grid_image;
                break;
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        GridHolder holder;
        if (viewType != 1) {
            if (viewType != 3) {
                if (viewType != 4) {
                    holder = new ImageHolder(view, selectorConfig);
                } else {
                    // Audio rows get a PlayableHolder built with 0, and video rows one built with
                    // 1.
                    holder = new PlayableHolder(view, selectorConfig, 0);
                }
            } else {
                holder = new PlayableHolder(view, selectorConfig, 1);
            }
        } else {
            holder = new CameraHolder(view);
            TextView tvCamera = view.findViewById(R.id.tvCamera);
            // The camera holder takes its config from the SelectorProvider singleton, not from the
            // selectorConfig passed to this adapter.
            holder.config = SelectorProvider.getInstance().getConfig();
            // Hidden labels clear the text. Otherwise chooseMode 3 sets the ps_tape string, and
            // any other mode keeps the layout's own text.
            if (ViewUtils.isLabelHidden()) {
                tvCamera.setText(null);
            } else if (holder.config.chooseMode == 3) {
                tvCamera.setText(view.getContext().getString(R.string.ps_tape));
            }
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(GridHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            ((GridHolder) holder).itemView.setOnClickListener(v -> {
                if (selectionMode != null) {
                    selectionMode.openCameraClick();
                }
            });
        } else {
            GridHolder baseViewHolder = (GridHolder) holder;
            int index = showCamera ? position - 1 : position;
            baseViewHolder.bind((MediaItem) items.get(index), index);
            baseViewHolder.listener = selectionMode;
        }
    }

}
