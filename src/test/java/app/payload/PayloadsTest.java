package app.payload;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.android.game.R;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PayloadsTest {

    @Test
    public void smoke() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("level", 3);
        JSONObject json = new NamedMapParams("start", params).toJson();
        System.out.println(json);
        System.out.println(org.robolectric.RuntimeEnvironment.getApplication().getResources().getDrawable(R.drawable.launcher_mask));
        System.out.println(java.util.Arrays.toString(org.robolectric.RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.game_hosts)));
    }
}
