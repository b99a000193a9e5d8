package app.shield

/** A request to map the shield to [target] ("host:port"). */
data class ShieldRequest(val target: String)
