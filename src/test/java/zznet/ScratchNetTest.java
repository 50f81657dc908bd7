package zznet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import app.tracker.JsonMapper;
import com.elralix.android.tracker.api.call.task.TaskListCall;
import com.elralix.android.tracker.api.call.geocoder.GeocoderSearchLocationCall;
import com.elralix.android.tracker.entity.GeoLocation;
import com.elralix.android.tracker.task.entity.form.FormSubmission;
import org.joda.time.DateTime;
@RunWith(RobolectricTestRunner.class)
public class ScratchNetTest {
  @Test public void t() throws Exception {
    System.out.println("JSON1 " + JsonMapper.mapper.writeValueAsString(new TaskListCall()));
    System.out.println("JSON2 " + JsonMapper.mapper.writeValueAsString(new GeocoderSearchLocationCall(new GeoLocation(1.0, 2.0))));
    System.out.println("JSON3 " + JsonMapper.mapper.writeValueAsString(new FormSubmission(1, 2, new java.util.HashMap<>())));
    DateTime d = JsonMapper.mapper.readValue("\"2026-12-10T10:00:00.000\"", DateTime.class);
    System.out.println("JSON4 " + d + " " + JsonMapper.mapper.writeValueAsString(d));
  }
}
