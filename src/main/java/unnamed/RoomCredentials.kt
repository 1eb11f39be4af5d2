package unnamed

/** A relay room that the relay opened for one connection: its id and the secret that joins it. */
class RoomCredentials(val roomId: String, val secret: String)
