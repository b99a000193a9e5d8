package picker.main;

import android.os.Bundle;
import android.view.View;

import com.fzksmsnh.skammn2.R;
import com.luck.picture.lib.PictureSelectorFragment;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.widget.TitleBar;

/**
 * The picker's album screen (PictureSelector's PictureSelectorFragment), with its config and title
 * bar open to the album popup, which turns the title bar's arrow as it opens and closes.
 */
public class PickerToolbar extends PictureSelectorFragment {
    public SelectorConfig config;
    public TitleBar titleBar;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.config = selectorConfig;
        this.titleBar = view.findViewById(R.id.title_bar);
    }
}
