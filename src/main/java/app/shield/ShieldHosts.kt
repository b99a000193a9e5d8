package app.shield

/** The bases the app reaches its backend through: the API and the op service. */
data class ShieldHosts(val apiBase: String, val opBase: String)
