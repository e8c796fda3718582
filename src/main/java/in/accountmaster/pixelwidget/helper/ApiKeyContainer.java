/*
 * Returns one of ten fixed key strings, chosen uniformly at random by a new Random on each call,
 * so repeated requests spread across all entries.
 */
package in.accountmaster.pixelwidget.helper;

import java.util.ArrayList;
import java.util.Random;

public class ApiKeyContainer {
    public static String getApiKey()
    {
        ArrayList<String> apiKeys=new ArrayList<>();
        apiKeys.add("YOUR_API_KEY_1");
        apiKeys.add("YOUR_API_KEY_2");
        apiKeys.add("YOUR_API_KEY_3");
        apiKeys.add("YOUR_API_KEY_4");
        apiKeys.add("YOUR_API_KEY_5");
        apiKeys.add("YOUR_API_KEY_6");
        apiKeys.add("YOUR_API_KEY_7");
        apiKeys.add("YOUR_API_KEY_8");
        apiKeys.add("YOUR_API_KEY_9");
        apiKeys.add("YOUR_API_KEY_10");
        Random randNum=new Random();
        // nextInt(size) yields 0 to 9 inclusive, so each list entry can be chosen.
        int aRandomPos=randNum.nextInt(apiKeys.size());
        return apiKeys.get(aRandomPos);
    }
}
