/*
 * Parses back-to-back control entries, each an unsigned kind byte followed by that kind's fields,
 * into control objects. toFeatures keeps only the check-in and chat entries.
 */
package app.tracker

import java.nio.ByteBuffer
import java.nio.charset.Charset

/** Reads the controls bytes of the controls packet: entries of `u8 kind` and the kind's fields. */
object ByteArrayList {
  private const val BUTTON = 1
  private const val TOGGLE_BUTTON = 2
  private const val CHECKIN = 3
  private const val CHAT = 4

  @JvmStatic
  fun parse(bytes: ByteArray): List<Control> {
    val controls = ArrayList<Control>()
    val buffer = ByteBuffer.wrap(bytes)
    while (buffer.hasRemaining()) {
      // Parsing stops at the first unknown kind and returns what was read so far. A truncated
      // entry makes ByteBuffer throw BufferUnderflowException.
      when (buffer.get().toInt() and 0xff) {
        BUTTON -> {
          // Example: bytes 01 00 05 03 61 62 63 give a ButtonItem named abc with event id 5. The
          // id is a signed big-endian short.
          val eventId = buffer.short.toInt()
          controls.add(ButtonItem(readName(buffer), eventId))
        }
        TOGGLE_BUTTON -> {
          val inputNumber = buffer.get().toInt() and 0xff
          controls.add(ToggleButtonItem(readName(buffer), inputNumber))
        }
        CHECKIN -> controls.add(CheckinControl())
        CHAT -> controls.add(FeatureBlockedPredicate())
        else -> return controls
      }
    }
    return controls
  }

  private fun readName(buffer: ByteBuffer): String {
    // The length byte is read unsigned, so a name holds up to 255 bytes of UTF-8.
    val name = ByteArray(buffer.get().toInt() and 0xff)
    buffer.get(name)
    return String(name, Charset.forName("UTF-8"))
  }
}

/** The features among the controls: check-in allowed, chat allowed. */
fun ByteArray.toFeatures(): Collection<Control> =
  ByteArrayList.parse(this).filter { it is CheckinControl || it is FeatureBlockedPredicate }
