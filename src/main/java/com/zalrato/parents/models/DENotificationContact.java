/*
 * Models one contact or channel entry for notifications, filled from server JSON in one of two
 * shapes. loadForList reads list rows keyed by idStudent, and load reads thread contacts keyed by
 * id. Both fill the same fields, default the send and login flags to true when absent, and attach
 * a DEImage taken from inline thumbnail bytes, then a stored copy, then a bundled drawable. The
 * drawable is chosen from channel type, role flags and gender. getListMainTitle and
 * getListSubTitle turn channelType and the class and subject counts into display text, and save
 * writes the fields back as JSON.
 */
package com.zalrato.parents.models;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.zalrato.common.JSON.JSONSafe;
import com.zalrato.common.file.DEImage;
import com.zalrato.parents.R;

import org.json.JSONObject;

public class DENotificationContact
{
    /**
     * These codes are used both ways: on read only the exact string "M" maps to Male, so any other
     * value, including an empty string, becomes Female; save writes Male back as "M" and
     * everything else as "F".
     */
    private final String genderMale = "M";
    private final String genderFemale = "F";

    private boolean isStudentLogin;

    private boolean isEnableSendAudio;



    public boolean isStudentLogin()
    {
        return isStudentLogin;
    }

    public void setStudentLogin(boolean studentLogin)
    {
        isStudentLogin = studentLogin;
    }


    public boolean isEnableSendAudio()
    {
        return isEnableSendAudio;
    }

    public void setEnableSendAudio(boolean enableSendAudio)
    {
        isEnableSendAudio = enableSendAudio;
    }


    public enum Gender
    {
        Male,
        Female
    }

    //User Info
    private Integer idContact = 0;
    private String name;
    private String role;
    private Boolean isResponsible;

    /**
     * Stays Male until a loader runs, so a contact that is never loaded saves with gender "M".
     */
    private Gender gender = Gender.Male;
    private Boolean isClassTeacher;
    private Boolean isPrincipal;
    private Boolean isMe;
    private Integer unreadNotifications;
    private DEImage image;

    private Integer idNotificationChannel;
    /**
     * Only assigned when the JSON carries a thumbnailURL key; neither loader clears it, so a
     * reused object keeps an earlier URL.
     */
    private String thumbnailURL = new String("");

    private String name2 = new String("");
    private String name3 = new String("");
    private String channelType = new String("");
    private Integer classCount=0;
    private Integer subjectCount=0;
    private boolean isSendEnabled;
    private Context context = null;

    private String searchTerm="";

    public String getSearchTerm()
    {
        return searchTerm;
    }

    public void setSearchTerm(String searchTerm)
    {
        this.searchTerm = searchTerm;
    }


    public String getThumbnailURL()
    {
        return thumbnailURL;
    }

    public Integer getIdNotificationChannel()
    {
        return idNotificationChannel;
    }

    public boolean isSendEnabled()
    {
        return isSendEnabled;
    }

    /**
     * The context is kept for the drawable fallbacks and the EXTERNAL_RESPONSIBLE subtitle, which
     * both call methods on it, so it must be non-null before those paths run.
     */
    public DENotificationContact(Context context)
    {
        super();

        this.context = context;
    }


    /**
     * Reads a list row, where idStudent becomes idContact; role, isResponsible, isMe,
     * isClassTeacher and isPrincipal are not read here and keep their previous values.
     */
    public void loadForList(JSONObject jsonObject) throws Exception
    {
        JSONSafe jsonSafe = new JSONSafe(jsonObject);

        idContact = jsonSafe.getInt("idStudent");
        idNotificationChannel = jsonSafe.getInt("idNotificationChannel");
        name = jsonSafe.getString("name");
        gender = (jsonSafe.getString("gender").equals(genderMale)) ? Gender.Male : Gender.Female;
        unreadNotifications = jsonSafe.getInt("unreadNotificationCount");
        name2 = jsonSafe.getString("name2");
        name3 = jsonSafe.getString("name3");
        channelType = jsonSafe.getString("channelType");
        classCount = jsonSafe.getInt("classCount");
        subjectCount = jsonSafe.getInt("subjectCount");
        // A missing key counts as enabled, so a row without isSendEnabled yields true; the two
        // flags below follow the same rule.
        isSendEnabled = jsonSafe.has("isSendEnabled") ? jsonSafe.getBoolean("isSendEnabled") : true;

        isStudentLogin = jsonSafe.has("isStudentLogin") ? jsonSafe.getBoolean("isStudentLogin") : true;
        isEnableSendAudio = jsonSafe.has("isEnableSendAudio") ? jsonSafe.getBoolean("isEnableSendAudio") : true;


        image = new DEImage();

         int idMedia = jsonSafe.getInt("idMedia");
        boolean imageDownloaded = false;
        image.setIdMedia(idMedia);
        // List rows always use the fixed prefix "studentMedia", whereas load derives the prefix
        // from the role.
        image.setPrefix("studentMedia");

        // A thumbnailURL key takes precedence: when it is present, any thumbnailBytes are ignored
        // and the image comes from loadFromSD or a default drawable.
        if (jsonSafe.has("thumbnailURL")) {
            thumbnailURL = jsonSafe.getString("thumbnailURL");
        }
        else if (jsonSafe.has("thumbnailBytes")) {
            String imgString = jsonSafe.getString("thumbnailBytes");
            // An empty byte string is treated as no image, so control falls through to
            // loadFromSD(100) and, if that fails, to a bundled avatar.
            if (!imgString.isEmpty()) {
                image.setImage(imgString);
                imageDownloaded = true;
            }
        }


        // fall back to a default avatar when no image is available
        if (imageDownloaded || image.loadFromSD(100)) return;
        else
        {
            // The channel check comes first, so an external channel, or one with an empty type and
            // a positive channel id, gets the channel icon whatever its gender.
            if(isChannel())
                image.setBitmapImage(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ic_external_channel_black));
            else if (getGender().equals(Gender.Male)) {
                image.setBitmapImage(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.avatar_menino));
            } else {
                image.setBitmapImage(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.avatar_menina));
            }
        }
    }

    /**
     * Loads from JSON the details regarding the user.
     * @param jsonObject JSON contents to be loaded
     * @throws Exception In case fails during read
     */
    public void load(JSONObject jsonObject) throws Exception
    {
        JSONSafe jsonSafe = new JSONSafe(jsonObject);

        //Very Important, since this is also the primary key, of the listing
        idContact = jsonSafe.getInt("id");
        //if idContact is 0 return and do nothing else
        if (idContact == 0) return;
        // Once the id is 0, nothing below runs and the fields keep their defaults;
        // DENotificationMessageContacts.load stops its whole loop when it meets such a contact.
        isResponsible = jsonSafe.getBoolean("isResponsible");
        name = jsonSafe.getString("name");
        role = jsonSafe.getString("role");
        isMe = jsonSafe.getBoolean("isMe");
        gender = (jsonSafe.getString("gender").equals(genderMale)) ? Gender.Male : Gender.Female;
        isClassTeacher = jsonSafe.getBoolean("isClassTeacher");
        isPrincipal = jsonSafe.getBoolean("isPrincipal");
        unreadNotifications = jsonSafe.getInt("unreadNotificationCount");

          idNotificationChannel = jsonSafe.getInt("idNotificationChannel");
        name2 = jsonSafe.getString("name2");
        name3 = jsonSafe.getString("name3");
        channelType = jsonSafe.getString("channelType");
        classCount = jsonSafe.getInt("classCount");
        subjectCount = jsonSafe.getInt("subjectCount");
        isSendEnabled = jsonSafe.has("isSendEnabled") ? jsonSafe.getBoolean("isSendEnabled") : true;

        isStudentLogin = jsonSafe.has("isStudentLogin") ? jsonSafe.getBoolean("isStudentLogin") : true;
        isEnableSendAudio = jsonSafe.has("isEnableSendAudio") ? jsonSafe.getBoolean("isEnableSendAudio") : true;


        image = new DEImage();

         int idMedia = jsonSafe.getInt("idMedia");
        boolean imageDownloaded = false;
        image.setIdMedia(idMedia);
        // The prefix follows the role, so for example role "teacher" gives "teacherMedia".
        image.setPrefix(role + "Media");
        if (jsonSafe.has("thumbnailURL")) {
            thumbnailURL = jsonSafe.getString("thumbnailURL");
        }
        else if (jsonSafe.has("thumbnailBytes")) {
            String imgString = jsonSafe.getString("thumbnailBytes");
            if (!imgString.isEmpty()) {
                image.setImage(imgString);
                // Unlike loadForList, the decoded bytes are also written out as a thumbnail, and
                // the fallback below uses loadFromCache(context, 120) instead of loadFromSD.
                image.saveImageThumbnail();
                imageDownloaded = true;
            }
        }


        if (imageDownloaded || image.loadFromCache(context, 120)) return;
        else
        {
            if (isChannel())
                image.setBitmapImage(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ic_external_channel_black));
            else {
                // Someone who is neither me nor responsible is treated as staff. The first else
                // pairs with the isPrincipal check and picks the teacher avatar. The second else
                // pairs with this outer test and gives me or a responsible the parent avatar,
                // chosen by gender.
                if (!isMe && !isResponsible)
                    // contact is teacher
                    if (isPrincipal) {
                        image.setBitmapImage(BitmapFactory.decodeResource(context.getResources(), (getGender().equals(Gender.Male)) ?
                                R.drawable.avatar_diretor : R.drawable.avatar_diretora));
                    }
                    else{
                        image.setBitmapImage(BitmapFactory.decodeResource(context.getResources(), (getGender().equals(Gender.Male)) ?
                                R.drawable.avatar_professor : R.drawable.avatar_professora));
                    }
                else {
                    image.setBitmapImage(BitmapFactory.decodeResource(context.getResources(), (getGender().equals(Gender.Male)) ?
                            R.drawable.avatar_pai : R.drawable.avatar_mae));
                }
            }
        }
    }

    /**
     * Only CLASS_SUBJECT_STUDENT varies the title; the other student types, the two external types
     * and any unknown type all return name.
     */
    public String getListMainTitle()
    {
        String rv = name;

        switch (channelType)
        {
            case "CLASS_STUDENT":
            case "LEVEL_STUDENT":
            case "GLOBAL_STUDENT":
                break;
            case "CLASS_SUBJECT_STUDENT":
                // Worked cases: classCount 1 and subjectCount 3 give name3; 2 and 1 give name2; 1
                // and 1 give name; anything else, such as 2 and 2 or a zero count, gives name3 +
                // "/" + name2, for example "A/B".
                if ((classCount == 1) && (subjectCount>1))
                    rv = name3;
                else if ((classCount > 1) && (subjectCount==1))
                    rv = name2;
                else if ((classCount == 1) && (subjectCount==1))
                    rv = name;
                else
                  rv = name3.concat("/").concat(name2);
                break;
            case "EXTERNAL_STUDENT":
                rv = name;
                break;
            case "EXTERNAL_RESPONSIBLE":
                rv=name;
                break;
            default:
                rv=name;
                break;
        }

        return rv;
    }

    /**
     * Complements the main title. For CLASS_SUBJECT_STUDENT it returns name, except when both
     * counts are 1, where name is already the title and the subtitle is empty. EXTERNAL_STUDENT
     * shows name2, EXTERNAL_RESPONSIBLE shows a string resource read through the context, and
     * every other type shows "".
     */
    public String getListSubTitle(boolean isStudentLogin)
    {
        String rv = "";
        switch (channelType) {
            case "CLASS_STUDENT":
            case "LEVEL_STUDENT":
            case "GLOBAL_STUDENT":
                break;

            case "CLASS_SUBJECT_STUDENT":
                if ((classCount == 1) && (subjectCount > 1))
                    rv = name;
                else if ((classCount > 1) && (subjectCount == 1))
                    rv = name;
                else if ((classCount == 1) && (subjectCount == 1))
                    rv = "";
                else
                    rv = name;
                break;
            case "EXTERNAL_STUDENT":
                rv = name2;
                break;
            case "EXTERNAL_RESPONSIBLE":
                rv=context.getString(R.string.notification_only_you);
                break;
            default:
                rv = "";
                break;
        }
        return rv;
    }

    /**
     * True for the four student channel types only; EXTERNAL_STUDENT is not counted here.
     */
    public boolean isStudentChannel()
    {
        return (channelType.equals("CLASS_SUBJECT_STUDENT") ||
                channelType.equals("CLASS_STUDENT") ||
                channelType.equals("LEVEL_STUDENT") ||
                channelType.equals("GLOBAL_STUDENT"));
    }
    /**
     * True for the two external types, or for an empty channelType with a positive channel id: ""
     * with id 5 gives true, while "CLASS_STUDENT" gives false.
     */
    public boolean isChannel()
    {
        return (channelType.equals("EXTERNAL_STUDENT") ||
        channelType.equals("EXTERNAL_RESPONSIBLE")||
        ((channelType.isEmpty()) && (idNotificationChannel > 0)));
    }
    /**
     * Saves the object itself to JSON structure. Need compatibility with the load(JSONObject)
     * @return    JSON with the contents of the object save in a valid JSON structure
     * @throws Exception In case fails during read
     */
    public JSONObject save() throws Exception
    {

        // idContact is written under both "id" and "idStudent", the keys that load and loadForList
        // read. idMedia falls back to 0 when no image was ever loaded. isStudentLogin,
        // isEnableSendAudio and thumbnailURL are not written, so a reload sets the two flags back
        // to true.
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("id", idContact);

        jsonObject.put("idStudent", idContact);
        jsonObject.put("idNotificationChannel",idNotificationChannel);
        jsonObject.put("idMedia", (image == null) ? 0 : image.getIdMedia());
        jsonObject.put("isResponsible", isResponsible);
        jsonObject.put("name", name);
        jsonObject.put("role", role);
        jsonObject.put("isMe", isMe);
        jsonObject.put("unreadNotificationCount", unreadNotifications);
        jsonObject.put("gender", (getGender().equals(Gender.Male)) ? genderMale : genderFemale);
        jsonObject.put("isClassTeacher", isClassTeacher);
        jsonObject.put("isPrincipal", isPrincipal);
        jsonObject.put("isSendEnabled", isSendEnabled);

        jsonObject.put("name2", name2);
        jsonObject.put("name3", name3);
        jsonObject.put("channelType", channelType);
        jsonObject.put("classCount", classCount);
        jsonObject.put("subjectCount", subjectCount);

        return jsonObject;
    }

    /**
     * Id contact. This will be unique. For responsibles the IDResponsible for teachers the idTeacher for students the idStudent.
     * @return id of contact
     */
    public final Integer getIdContact()
    {
        return idContact;
    }

    /**
     * Name of the contact. Based on responsible or student or teacher
     * @return Name of contact
     */
    public final String getName()
    {
        return name;
    }

    public final void setName(String name)
    {
        this.name = name;
    }

    public final String getRole()
    {
        return role;
    }

    public final void setRole(String role)
    {
        this.role = role;
    }

    public final Boolean isResponsible() {return isResponsible;
    }

    public final Integer getUnreadNotifications() {return unreadNotifications;}

    public final void setUnreadNotifications(Integer unreadNotifications) {this.unreadNotifications = unreadNotifications;}

    public final DEImage getImage()
    {
        return image;
    }

    private final void setImage(DEImage image) {this.image = image;}

    public final Boolean isMe() {return isMe;}

    public final void setIsMe(Boolean isMe) {this.isMe = isMe;}

    public final Gender getGender() {return gender;}

    public final void setGender(Gender gender) {this.gender = gender;}

    public final Boolean isClassTeacher() {return isClassTeacher;}

    public final void setClassTeacher(Boolean classTeacher) {isClassTeacher = classTeacher;}
}
