package unnamed

/** Account part of a desktop's Wi-Fi Direct vendor element: its tag (machine id) and login flag. */
class ParsedInfo(val accountTag: String, val accountFlag: Boolean)
