package app.upload

import java.io.File

/** What cover extraction found in a video: its first-frame cover (null when none) and its duration in seconds. */
class CompressResult(val coverFile: File?, val duration: Double)
