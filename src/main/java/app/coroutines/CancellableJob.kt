package app.coroutines

import kotlinx.coroutines.Job

/** The app's name for a kotlinx Job that its owner cancels (the splash countdown and banner slide). */
interface CancellableJob : Job
