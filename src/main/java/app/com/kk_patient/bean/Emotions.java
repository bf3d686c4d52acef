/*
 * Maps bracketed emoji tokens to mipmap resource IDs, using shared static ArrayMaps that are
 * filled once when the class initializes. getEmojiResId looks up a token for type 1 and returns -1
 * for any other type. getEmojiMap hands out a map itself, so callers can both read and change this
 * shared state.
 */
package app.com.kk_patient.bean;

import android.support.v4.util.ArrayMap;
import android.util.Log;

import app.com.kk_patient.R;

public class Emotions {


    /**
     * Nothing in this class puts entries into altEmojiMap.
     */
    public static ArrayMap<String, Integer> altEmojiMap = new ArrayMap<>();
    /**
     * This field must stay declared before the static block, which fills it when the class
     * initializes.
     */
    public static ArrayMap<String, Integer> emojiMap = new ArrayMap<>();

    public static int getEmojiResId(int emojiType, String emojiKey) {
        Integer id;
        switch (emojiType) {
            case 1:
                // A token that is not in the map gives null here, which becomes -1 below. For
                // example, type 1 with "[u2744]" returns R.mipmap.u2744, while "u2744" without
                // brackets returns -1.
                id = emojiMap.get(emojiKey);
                break;
            default:
                Log.e("", "the emojiMap is null!! Handle Yourself ");
                id = null;
                break;
        }
        // The null check guards the unboxing, so -1 signals both an unknown type and an unknown
        // key; callers must check for -1 before using the result as a resource.
        return (id != null) ? id : -1;
    }


    /**
     * 获取表情集合
     *
     * @param emojiType emojiType
     * @return 类型为1时返回表情集合，否则返回空集合
     */
    public static ArrayMap<String, Integer> getEmojiMap(int emojiType) {
        // Returns the live map, not a copy, so any change a caller makes affects every later
        // lookup.
        switch (emojiType) {
            case 1:
                return emojiMap;
            default:
                return altEmojiMap;
        }
    }

    static {
        //将表情的文件名作为键，R.mipmap.中的对应值作为值存入，构建集合
        emojiMap.put("[u1f3e5]", R.mipmap.u1f3e5);
        emojiMap.put("[u1f31e]", R.mipmap.u1f31e);
        emojiMap.put("[u1f34e]", R.mipmap.u1f34e);
        emojiMap.put("[u1f35c]", R.mipmap.u1f35c);
        emojiMap.put("[u1f44b]", R.mipmap.u1f44b);
        emojiMap.put("[u1f44c]", R.mipmap.u1f44c);
        emojiMap.put("[u1f44d]", R.mipmap.u1f44d);
        emojiMap.put("[u1f48a]", R.mipmap.u1f48a);
        emojiMap.put("[u1f60a]", R.mipmap.u1f60a);
        emojiMap.put("[u1f60b]", R.mipmap.u1f60b);
        emojiMap.put("[u1f60c]", R.mipmap.u1f60c);
        emojiMap.put("[u1f60d]", R.mipmap.u1f60d);
        emojiMap.put("[u1f60e]", R.mipmap.u1f60e);
        emojiMap.put("[u1f60f]", R.mipmap.u1f60f);
        emojiMap.put("[u1f61b]", R.mipmap.u1f61b);
        emojiMap.put("[u1f64f]", R.mipmap.u1f64f);
        emojiMap.put("[u1f474]", R.mipmap.u1f474);
        emojiMap.put("[u1f475]", R.mipmap.u1f475);
        emojiMap.put("[u1f476]", R.mipmap.u1f476);
        emojiMap.put("[u1f497]", R.mipmap.u1f497);
        emojiMap.put("[u1f600]", R.mipmap.u1f600);
        emojiMap.put("[u1f601]", R.mipmap.u1f601);
        emojiMap.put("[u1f602]", R.mipmap.u1f602);
        emojiMap.put("[u1f605]", R.mipmap.u1f605);
        emojiMap.put("[u1f606]", R.mipmap.u1f606);
        emojiMap.put("[u1f625]", R.mipmap.u1f625);
        emojiMap.put("[u1f628]", R.mipmap.u1f628);
        emojiMap.put("[u1f629]", R.mipmap.u1f629);
        emojiMap.put("[u1f631]", R.mipmap.u1f631);
        emojiMap.put("[u1f632]", R.mipmap.u1f632);
        emojiMap.put("[u1f633]", R.mipmap.u1f633);
        emojiMap.put("[u1f634]", R.mipmap.u1f634);
        emojiMap.put("[u1f637]", R.mipmap.u1f637);
        emojiMap.put("[u1f691]", R.mipmap.u1f691);
        emojiMap.put("[u2744]", R.mipmap.u2744);
    }
}
