/*
 * Downloads the body of one URL on a background thread and hands the text to the application on
 * the main thread through onUrlFetched.
 */
package app.tracker

import android.os.AsyncTask
import com.elralix.android.tracker.TrackerApplication
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

class UrlFetchTask(private val context: TrackerApplication) :
    AsyncTask<String, Void, String>() {
  override fun doInBackground(vararg params: String?): String {
    return fetchUrl(*params)
  }

  override fun onPostExecute(result: String) {
    deliverResult(result)
  }

  protected fun fetchUrl(vararg params: String?): String {
    var urlConnection: HttpURLConnection? = null
    try {
      // Only the first parameter is used.
      val url = URL(params[0])
      urlConnection = url.openConnection() as HttpURLConnection
      urlConnection.connect()

      val inputStream = urlConnection.inputStream
      val chunk = CharArray(1024)
      val stringBuilder = StringBuilder()
      val reader = InputStreamReader(inputStream, "UTF-8")
      var len = reader.read(chunk, 0, chunk.size)
      // read returns -1 at the end of the stream, and each pass appends only the len characters
      // actually read into the 1024-char buffer.
      while (len >= 0) {
        stringBuilder.append(chunk, 0, len)
        len = reader.read(chunk, 0, chunk.size)
      }
      return stringBuilder.toString()
    } catch (ignore: Exception) {
      // Any failure, including HTTP error statuses that make inputStream throw, yields an empty
      // string, which the receiver cannot tell apart from an empty body.
      return ""
    } finally {
      urlConnection?.disconnect()
    }
  }

  protected fun deliverResult(s: String) {
    context.onUrlFetched(s)
  }
}
