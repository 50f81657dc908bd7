package app.tracker

/** A control sent by the server in the controls packet (see ByteArrayList.parse). */
interface Control
