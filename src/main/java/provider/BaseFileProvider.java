package provider;

import androidx.core.content.FileProvider;

/** The base of the app's file providers: androidx's FileProvider, which serves the paths its meta-data names. */
public class BaseFileProvider extends FileProvider {
}
