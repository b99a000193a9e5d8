package screen;

import com.luck.picture.lib.PictureOnlyCameraFragment;

/** PictureSelector's camera-only screen: it captures one photo or video and hands it to the result listener. */
public class PickerFragment extends PictureOnlyCameraFragment {
}
