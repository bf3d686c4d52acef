/*
 * Holds a push message: top-level string identifiers, a notification priority, and a nested
 * ParamBean that in turn holds a QueryBean. All three classes are Parcelable, and each writes its
 * fields and reads them back in a fixed order. PushMessage hands the nested objects to
 * writeParcelable and readParcelable, so parceling one message walks the whole tree. A field added
 * to any class must go at the same position in both its writeToParcel and its Parcel constructor.
 */
package app.com.elvonia.alicloudpush.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PushMessage implements Parcelable {

    private ParamBean param;
    private String messageId;
    private String type;
    private String msg_id;
    private String msg_type;
    private String userId;
    private String patientId;
    private String drId;
    /**
     * Stays 0 unless set, and is carried through the parcel as a plain int.
     */
    private int _ALIYUN_NOTIFICATION_PRIORITY_;

    public ParamBean getParam() {
        return param;
    }

    public void setParam(ParamBean param) {
        this.param = param;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }



    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getDrId() {
        return drId;
    }

    public void setDrId(String drId) {
        this.drId = drId;
    }

    /**
     * Returns the same static CREATOR that Android uses to rebuild messages from a Parcel.
     */
    public static Parcelable.Creator<PushMessage> getCREATOR() {
        return CREATOR;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int get_ALIYUN_NOTIFICATION_PRIORITY_() {
        return _ALIYUN_NOTIFICATION_PRIORITY_;
    }

    public void set_ALIYUN_NOTIFICATION_PRIORITY_(int priority) {
        _ALIYUN_NOTIFICATION_PRIORITY_ = priority;
    }

    public String getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }

    public PushMessage() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: param, messageId, msg_id, type,
     * msg_type, userId, patientId, drId, then the priority. This order differs from the field
     * declarations (type is declared before msg_id), so any change must follow writeToParcel, not
     * the declarations.
     */
    protected PushMessage(Parcel in) {
        // The class loader of ParamBean is passed so the nested object's class can be resolved
        // when the parcel is read back.
        param = in.readParcelable(ParamBean.class.getClassLoader());
        messageId = in.readString();
        msg_id = in.readString();
        type = in.readString();
        msg_type = in.readString();
        userId = in.readString();
        patientId = in.readString();
        drId = in.readString();
        _ALIYUN_NOTIFICATION_PRIORITY_ = in.readInt();
    }


    @Override
    public int describeContents() {
        return 0;
    }


    public static  final Parcelable.Creator<PushMessage> CREATOR = new  Parcelable.Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel in) {
            return new PushMessage(in);
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    } ;




    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the nested object's class name before its contents, which is
        // what lets readParcelable in the constructor recreate a ParamBean.
        dest.writeParcelable(param, flags);
        dest.writeString(messageId);
        dest.writeString(msg_id);
        dest.writeString(type);
        dest.writeString(msg_type);
        dest.writeString(userId);
        dest.writeString(patientId);
        dest.writeString(drId);
        dest.writeInt(_ALIYUN_NOTIFICATION_PRIORITY_);
    }

    /**
     * Holds the message parameters, a name and a QueryBean, parceled as query then name.
     */
    public static class ParamBean implements Parcelable {

        private QueryBean query;
        private String name;

        public QueryBean getQuery() {
            return query;
        }

        public void setQuery(QueryBean query) {
            this.query = query;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.query, flags);
            dest.writeString(this.name);
        }

        public ParamBean() {
        }

        /**
         * Mirrors writeToParcel above: the query object first, then the name string.
         */
        protected ParamBean(Parcel in) {
            this.query = in.readParcelable(QueryBean.class.getClassLoader());
            this.name = in.readString();
        }

        public static final Parcelable.Creator<ParamBean> CREATOR = new Parcelable.Creator<ParamBean>() {
            @Override
            public ParamBean createFromParcel(Parcel source) {
                return new ParamBean(source);
            }

            @Override
            public ParamBean[] newArray(int size) {
                return new ParamBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Query values of the message, five strings and one boolean, parceled in the order
         * signStatus, relaId, fromAdvice, did, alter, id.
         */
        public static class QueryBean implements Parcelable {

            private String signStatus;
            private String relaId;
            private String fromAdvice;
            private String did;
            private boolean alter;
            private String id;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getSignStatus() {
                return signStatus;
            }

            public void setSignStatus(String signStatus) {
                this.signStatus = signStatus;
            }

            public String getRelaId() {
                return relaId;
            }

            public void setRelaId(String relaId) {
                this.relaId = relaId;
            }

            public String getFromAdvice() {
                return fromAdvice;
            }

            public void setFromAdvice(String fromAdvice) {
                this.fromAdvice = fromAdvice;
            }

            public String getDid() {
                return did;
            }

            public void setDid(String did) {
                this.did = did;
            }

            public boolean isAlter() {
                return alter;
            }

            public void setAlter(boolean alter) {
                this.alter = alter;
            }



            public QueryBean() {
            }


            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.signStatus);
                dest.writeString(this.relaId);
                dest.writeString(this.fromAdvice);
                dest.writeString(this.did);
                // alter travels as a single byte, 1 for true and 0 for false; the constructor
                // turns any nonzero byte back into true.
                dest.writeByte(this.alter ? (byte) 1 : (byte) 0);
                dest.writeString(this.id);
            }

            /**
             * Read order must match writeToParcel; since every field except alter is a string,
             * swapping two reads would put values into the wrong fields without any error.
             */
            protected QueryBean(Parcel in) {
                this.signStatus = in.readString();
                this.relaId = in.readString();
                this.fromAdvice = in.readString();
                this.did = in.readString();
                this.alter = in.readByte() != 0;
                this.id = in.readString();
            }

            public static final Parcelable.Creator<QueryBean> CREATOR = new Parcelable.Creator<QueryBean>() {
                @Override
                public QueryBean createFromParcel(Parcel source) {
                    return new QueryBean(source);
                }

                @Override
                public QueryBean[] newArray(int size) {
                    return new QueryBean[size];
                }
            };

            /**
             * Returns 0 because this object writes only strings and a byte, with no file
             * descriptors.
             */
            @Override
            public int describeContents() {
                return 0;
            }
        }
    }
}
