/*
 * Carries a job key and a task id as a Parcelable so they can travel inside an Intent or Bundle.
 * writeToParcel and the Parcel constructor handle the fields in the same order, jobKey then
 * taskId, and CREATOR is what Android looks up to rebuild the object.
 */
package app.com.elvonia.alicloudpush.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PushContent implements Parcelable {

    private String jobKey;
    private String taskId;


    public String getJobKey() {
        return jobKey;
    }

    public void setJobKey(String jobKey) {
        this.jobKey = jobKey;
    }

    /**
     * Reads and writes the same jobKey field as getJobKey and setJobKey.
     */
    public String getjobKey() {
        return jobKey;
    }

    public void setjobKey(String jobKey) {
        this.jobKey = jobKey;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public PushContent() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Either field may be null; writeString records that, and readString returns null again.
        dest.writeString(this.jobKey);
        dest.writeString(this.taskId);
    }

    protected PushContent(Parcel in) {
        this.jobKey = in.readString();
        this.taskId = in.readString();
    }

    public static final Parcelable.Creator<PushContent> CREATOR = new Parcelable.Creator<PushContent>() {
        @Override
        public PushContent createFromParcel(Parcel source) {
            return new PushContent(source);
        }

        @Override
        public PushContent[] newArray(int size) {
            return new PushContent[size];
        }
    };



}
