/*
 * Turns the posts held by a DETimelineHolder into rows of a scrolling timeline: post cards, date
 * rows and one loading row. The loading row's place depends on the holder's load status. getView
 * picks or reuses a row layout. For a post, preparePostView inflates a layout for the post type
 * into the contents frame and fills the shared card header through preparePostFrame. It then hands
 * off to a builder for that type, which reads the post's JSON content and adds child rows. Click
 * handlers get their model objects back from view tags and usually download a file to local
 * storage before opening it. The holder is shared state: binding can add followed timelines to it,
 * and the retry and remove services are given it.
 */
package com.zalrato.parents.adapters;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zalrato.common.JSON.JSONSafe;
import com.zalrato.common.adapters.DEActionsAdapter;
import com.zalrato.common.file.DEFileManager;
import com.zalrato.common.file.DEImage;
import com.zalrato.common.services.DEServiceCallerFileGet;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.common.services.DEServiceStatus;
import com.zalrato.common.util.DEDate;
import com.zalrato.common.views.DEButton;
import com.zalrato.common.views.DEEditText;
import com.zalrato.common.views.DETextView;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.controlers.DEPostRecorder;
import com.zalrato.parents.controlers.DEPostRemover;
import com.zalrato.parents.controlers.DESurveyAnswerRecorder;
import com.zalrato.parents.models.DEClassroomActivity;
import com.zalrato.parents.models.DEClassroomCourse;
import com.zalrato.parents.models.DEClassroomPost;
import com.zalrato.parents.models.DENewsAttachment;
import com.zalrato.parents.models.DEPost;
import com.zalrato.parents.models.DEPostAuthor;
import com.zalrato.parents.models.DESurveyAnswer;
import com.zalrato.parents.models.DESurveyDocument;
import com.zalrato.parents.models.DESurveyOption;
import com.zalrato.parents.models.DESurveyQuestion;
import com.zalrato.parents.models.DETimeline;
import com.zalrato.parents.models.DETimelineHolder;
import com.zalrato.parents.views.DEAlbumListView;
import com.zalrato.parents.views.DETimelineView;
import com.zalrato.parents.whitelabel.DEWhiteLabelFactory;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Timestamp;

import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DEFeedAdapter extends BaseAdapter {
    /**
     * Source of every row. getCount, getItem and getItemViewType read it again on each call, so
     * the list shows whatever the holder holds when it is next rebuilt.
     */
    DETimelineHolder timelineHolder;

    /**
     * The adapter cannot work without a holder, because every count and lookup goes through this
     * field.
     */
    public DEFeedAdapter(DETimelineHolder timelineHolder) {
        this.timelineHolder = timelineHolder;
    }

    @Override
    public int getCount() {
        // Any status other than LOANDING_NONE adds one extra row for the loading indicator. For
        // example, 10 posts while loading give 11 rows, and 10 posts otherwise give 10.
        boolean isLoading = (timelineHolder.getLoadStatus() != DETimelineHolder.LOANDING_NONE);
        if (isLoading) {
            return timelineHolder.getPosts().size() + 1;
        }
        return timelineHolder.getPosts().size();
    }

    @Override
    public Object getItem(int position) {
        // Maps a list position to an entry of the holder's list, keeping one slot free for the
        // loading row when a load is running. Entries are returned as stored, so the list may hold
        // DEDate objects as well as posts. getView turns those into date rows.
        switch (timelineHolder.getLoadStatus()) {
            // With LOANDING_TOP the loading row takes position 0 and every entry moves down by
            // one. Position 3 returns list index 2.
            case DETimelineHolder.LOANDING_TOP: // Loading Top
                if (position == 0) {
                    // A bare Object marks the loading row. It is neither a DEPost nor a DEDate,
                    // which is how getView tells it apart and chooses the loading layout.
                    return new Object();
                }
                return timelineHolder.getPosts().get(position - 1);
            // With LOANDING_BOTTOM the loading row comes after the last entry. With 10 entries,
            // position 10 is the loading row and positions 0 to 9 map straight through.
            case DETimelineHolder.LOANDING_BOTTOM: // Loading Bottom
                if (position == timelineHolder.getPosts().size()) {
                    return new Object();
                }
                return timelineHolder.getPosts().get(position);
            default:
                // With no load running, a position past the end gives a bare Object instead of
                // throwing IndexOutOfBoundsException.
                if (timelineHolder.getPosts().size() > position) {
                    return timelineHolder.getPosts().get(position);
                }
                return new Object();
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it shifts whenever the top loading row appears or
        // entries are inserted.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Three row kinds: 0 is the loading row, 1 a post card, 2 any other entry such as a date.
        // getItemViewType must stay within 0 to 2 for the list's view recycling to work.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same position rules as getItem, so that the loading slot reports type 0 and
        // everything else reports 1 or 2.
        switch (timelineHolder.getLoadStatus()) {
            case DETimelineHolder.LOANDING_TOP: // Loading Top
                if (position == 0) {
                    return 0;
                }
                if (getItem(position) instanceof DEPost) {
                    return 1;
                }
                return 2;

            case DETimelineHolder.LOANDING_BOTTOM: // Loading Bottom
                // The loading slot equals the entry count, because the indicator sits just past
                // the last entry.
                if (position == timelineHolder.getPosts().size()) {
                    return 0;
                }
                if (getItem(position) instanceof DEPost) {
                    return 1;
                }
                return 2;

            // With no load running there is no loading slot. Here a DEPost is type 1 and every
            // other item is type 2.
            default:
                Object item = getItem(position);
                if (item != null && item instanceof DEPost) {
                    return 1;
                }
                return 2;
        }
    }

    /**
     * Both arguments may be null, and then nothing happens. A post with no author also leaves the
     * image view as it is.
     */
    private void showAuthorImage(ImageView imgView, DEPost post) {
        if (imgView == null || post == null) {
            return;
        }
        DEPostAuthor author = post.getAuthor();
        if (author != null) {
            author.putImageInView(imgView);
        }
    }

    /**
     * Returns the first whitespace-separated token that java.net.URL accepts, or an empty string
     * if no token does.
     */
    private String getTextLink(String textLink, boolean saveScheme) {
        String[] textSplit = textLink.split("\\s+");
        for (String url : textSplit) {
            try {
                String newUrl = url;
                boolean haswww = url.contains("www");
                boolean haspath = url.contains(".") && url.indexOf(".") < url.length() - 1;
                if (!haswww && !haspath || url.contains("http")) {
                    newUrl = url;
                } else {
                    newUrl = "http://" + newUrl;
                }
                // A token with none of those markers, such as a plain word, is passed unchanged.
                // It fails here with MalformedURLException, and the loop moves on to the next
                // token.
                URL urlTmp = new URL(newUrl);
                if (saveScheme) {
                    return urlTmp.toString();
                }
                return url;
            } catch (MalformedURLException e) {
            }
        }
        return "";
    }

    /**
     * Builds a drawable name by adding the prefix "ic_", so icon name "x" looks up drawable ic_x
     * in the app package. getIdentifier returns 0 when no drawable has that name.
     */
    private int getResourceIdFromIconName(String IconName, Context context) {
        String icon = "ic_" + IconName;
        return context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
    }

    /**
     * Builds one diary row (name, text and an optional icon) and adds it to parent only at the
     * very end. If a required key such as fieldName, fieldContent or fieldIcon is missing, the
     * JSONException skips the whole row and is only logged.
     */
    private void prepareDiaryField(ViewGroup parent, JSONObject field, Timestamp lastReadOn, LayoutInflater inflater) {
        try {
            boolean isLargeText = false;
            View view = inflater.inflate(R.layout.row_post_diary_item, parent, false);
            DETextView text = (DETextView) view.findViewById(R.id.diary_item_status_text);
            DETextView name = (DETextView) view.findViewById(R.id.diary_item_name);

            // Name
            String diaryName = field.getString("fieldName");
            name.setText(diaryName);

            // Text
            String diaryText = field.getString("fieldContent");
            // fieldType is optional. isNull is true both for a missing key and for JSON null, and
            // in either case the field counts as ordinary text.
            if (!field.isNull("fieldType")) {
                isLargeText = field.getString("fieldType").equals("largeText");
            }

            // Large text fields hide their name label, and their weight is left as the layout
            // defines it.
            if (isLargeText) {
                name.setVisibility(View.GONE);
            } else if (lastReadOn != null && field.has("fieldEnteredOn")) {
                String strLastEnteredOn = field.getString("fieldEnteredOn");
                // Timestamp.valueOf needs the yyyy-mm-dd hh:mm:ss[.f] form. Any other form throws
                // IllegalArgumentException, which the JSONException handler here does not catch.
                Timestamp lastEnteredOn = Timestamp.valueOf(strLastEnteredOn);
                // Only a strictly later entry time turns bold. An entry time equal to the read
                // time stays normal.
                if (lastEnteredOn.compareTo(lastReadOn) > 0) {
                    name.setTypeface(null, Typeface.BOLD);
                    text.setTypeface(null, Typeface.BOLD);
                } else {
                    name.setTypeface(null, Typeface.NORMAL);
                    text.setTypeface(null, Typeface.NORMAL);
                }
            } else {
                name.setTypeface(null, Typeface.NORMAL);
                text.setTypeface(null, Typeface.NORMAL);
            }


            // The orientation is only changed when the row's root is a LinearLayout. Texts of 30
            // characters or more put the text under the name, and shorter ones place it beside the
            // name. For example, 12 characters give a horizontal row.
            if (view instanceof LinearLayout) {
                LinearLayout row = (LinearLayout) view;
                if (diaryText.length() >= 30) {
                    row.setOrientation(LinearLayout.VERTICAL);
                } else {
                    row.setOrientation(LinearLayout.HORIZONTAL);
                }
            }
            // Text - Icon
            text.setText(diaryText);
            ImageView image = (ImageView) view.findViewById(R.id.diary_item_status_image);
            String diaryIcon = field.getString("fieldIcon");
            // Large text fields always show the icon slot. Other fields show it only when
            // fieldIcon is non-empty.
            if (isLargeText || (diaryIcon != null && !diaryIcon.isEmpty())) {
                Context context = parent.getContext();
                image.setVisibility(View.VISIBLE);
                // The drawable id comes from the "ic_" name lookup. The bitmap is decoded again on
                // every bind.
                image.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), getResourceIdFromIconName(diaryIcon, context)));
            } else {
                image.setVisibility(View.GONE);
            }

            parent.addView(view);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Title is always set. The date is only set for a non-empty string, so diary group headers,
     * which pass "", keep the layout's own date text.
     */
    private void prepareDiaryPostHeader(View view, String strTitle, String strDate) {
        DETextView txtTitle = (DETextView) view.findViewById(R.id.diary_group_text_view);
        txtTitle.setText(strTitle);
        if (!strDate.equals("")) {
            DETextView txtDate = (DETextView) view.findViewById(R.id.diary_group_date);
            DEDate date = new DEDate(strDate);
            txtDate.setText(date.getDateFormatLocale(view.getContext()));
        }

    }


    /**
     * Version 1 layout: one header with the post title and date, then one flat row per entry of
     * "fields". All rows are normal weight.
     */
    private void prepareDiaryPostContentsV1(JSONObject diary, View view, LayoutInflater inflater) throws JSONException {
        prepareDiaryPostHeader(view, diary.getString("postTitle"), diary.getString("postContentDate"));

        ViewGroup container = (ViewGroup) view.findViewById(R.id.post_diary_items);
        // Empties the items container first, so running this again on the same view does not
        // duplicate rows.
        clearViewChildren(container);
        JSONArray fields = diary.getJSONArray("fields");
        for (int i = 0; i < fields.length(); i++) {
            JSONObject field = (JSONObject) fields.get(i);
            prepareDiaryField(container, field, null, inflater);
        }
    }

    /**
     * Used for diary JSON versions this adapter cannot render. It shows the normal header and a
     * single notice row in place of the fields.
     */
    private void prepareDiaryPostContentsUnsuported(JSONObject diary, View view, LayoutInflater inflater) throws JSONException {
        prepareDiaryPostHeader(view, diary.getString("postTitle"), diary.getString("postContentDate"));

        ViewGroup container = (ViewGroup) view.findViewById(R.id.post_diary_items);
        clearViewChildren(container);
        container.addView(inflater.inflate(R.layout.row_post_diary_unsuported, container, false));
    }

    /**
     * Group header and fields are added as siblings in parent, one after another. The fields do
     * not go inside the header view, so the result is a flat list in document order.
     */
    private void prepareDiaryGroup(ViewGroup parent, JSONObject diaryGroup, Timestamp lastReadOn, LayoutInflater inflater) throws JSONException {
        View view = inflater.inflate(R.layout.row_post_diary, parent, false);
        // Passing an empty date keeps the group header's date text as the layout has it.
        prepareDiaryPostHeader(view, diaryGroup.getString("groupTitle"), "");
        parent.addView(view);

        JSONArray fields = diaryGroup.getJSONArray("fields");
        for (int i = 0; i < fields.length(); i++) {
            JSONObject field = (JSONObject) fields.get(i);
            // Fields here get the post's read time, so fields entered after the last read are
            // bolded.
            prepareDiaryField(parent, field, lastReadOn, inflater);
        }
    }

    /**
     * Adds a subject header, then every group of the subject in order, all directly into parent.
     * For example, a subject with two groups of three fields gives 1 + 2 + 6 = 9 child views.
     */
    private void prepareDiarySubject(ViewGroup parent, JSONObject diarySubject, Timestamp lastReadOn, LayoutInflater inflater, String strDate) throws JSONException {
        View view = inflater.inflate(R.layout.row_post_diary_subject, parent, false);
        parent.addView(view);

        DETextView txtName = (DETextView) view.findViewById(R.id.diary_subject_name);
        // When the subject name is not meant to be shown, the generic menu_diary label is used.
        if (diarySubject.getBoolean("isSubjectNameDisplayed")) {
            txtName.setText(diarySubject.getString("name"));
        } else {
            txtName.setText(R.string.menu_diary);
        }
        DETextView txtDate = (DETextView) view.findViewById(R.id.diary_subject_date);
        // An empty date string is shown as-is. Only a non-empty one is parsed into DEDate and
        // formatted for the locale.
        if (strDate.isEmpty()) {
            txtDate.setText(strDate);
        } else {
            DEDate date = new DEDate(strDate);
            txtDate.setText(date.getDateFormatLocale(view.getContext()));
        }

        JSONArray groups = diarySubject.getJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = (JSONObject) groups.get(i);
            prepareDiaryGroup(parent, group, lastReadOn, inflater);
        }
    }

    /**
     * Version 2 layout: the post-level header is hidden because each subject draws its own header.
     * Every subject shows the same postContentDate.
     */
    private void prepareDiaryPostContentsV2(JSONObject diary, Timestamp lastReadOn, View view, LayoutInflater inflater) throws JSONException {
        view.findViewById(R.id.diary_post_header).setVisibility(View.GONE);
        ViewGroup container = (ViewGroup) view.findViewById(R.id.post_diary_items);
        clearViewChildren(container);
        JSONArray subjects = diary.getJSONArray("subjects");
        for (int i = 0; i < subjects.length(); i++) {
            JSONObject subject = (JSONObject) subjects.get(i);
            prepareDiarySubject(container, subject, lastReadOn, inflater, diary.getString("postContentDate"));
        }
    }

    /**
     * The header is made visible first, and only the version 2 path hides it again. If the JSON
     * cannot be read, the error is logged and the items container keeps whatever it had.
     */
    private void prepareDiaryPostContents(DEPost post, View view, LayoutInflater inflater) {
        view.findViewById(R.id.diary_post_header).setVisibility(View.VISIBLE);
        try {
            JSONObject diary = post.getContentJSON();
            // A diary with no JSONVersion key is treated as version 1. Versions other than 1 and 2
            // go to the unsupported layout; for example, JSONVersion 3 shows only the header and
            // the notice row.
            int jsonVersion = 1;
            if (diary.has("JSONVersion")) {
                jsonVersion = diary.getInt("JSONVersion");
            }
            switch (jsonVersion) {
                case 1:
                    prepareDiaryPostContentsV1(diary, view, inflater);
                    break;
                case 2:
                    prepareDiaryPostContentsV2(diary, post.getReadTimestamp(), view, inflater);
                    break;
                default:
                    prepareDiaryPostContentsUnsuported(diary, view, inflater);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one day block per entry of "mealWeekDays". A JSONException on the array or on one entry
     * stops the loop and leaves the days built so far.
     */
    private void prepareMealPostContents(DEPost post, View view, LayoutInflater inflater) {
        try {
            JSONObject mealPost = post.getContentJSON();
            ViewGroup container = (ViewGroup) view.findViewById(R.id.post_meal_items);
            clearViewChildren(container);

            JSONArray meals = mealPost.getJSONArray("mealWeekDays");
            for (int i = 0; i < meals.length(); i++) {
                JSONObject meal = (JSONObject) meals.get(i);
                prepareMealDay(container, meal, inflater);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The whole day is wrapped in a catch-all, so a malformed day is skipped without affecting the
     * other days. The day view is added to items only after its meal items are built.
     */
    private void prepareMealDay(ViewGroup items, JSONObject meal, LayoutInflater inflater) {
        try {
            JSONSafe mealSafe = new JSONSafe(meal);
            View day = inflater.inflate(R.layout.row_post_meal_day, items, false);
            DETextView name = (DETextView) day.findViewById(R.id.meal_day_name);
            // The heading joins the meal_of string, a space and the weekDay value.
            name.setText(items.getContext().getString(R.string.meal_of) + " " + mealSafe.getString("weekDay"));

            DEDate date = new DEDate(mealSafe.getString("weekDate"));
            DETextView date_txt = (DETextView) day.findViewById(R.id.meal_day_date);
            date_txt.setText(date.getDateFormatLocale(items.getContext()));

            ViewGroup mealItems = (ViewGroup) day.findViewById(R.id.meal_day_items);
            JSONArray mealArray = mealSafe.getJSONArray("mealItems");
            for (int i = 0; i < mealArray.length(); i++) {
                JSONObject item = (JSONObject) mealArray.get(i);
                prepareMealItem(mealItems, item, inflater);
            }
            items.addView(day);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The row is added to group before its fields are read. If a key such as time or fields is
     * missing, the row stays with whatever was set before the failure.
     */
    private void prepareMealItem(ViewGroup group, JSONObject item, LayoutInflater inflater) {
        try {
            View view = inflater.inflate(R.layout.row_post_meal_item, group, false);
            group.addView(view);
            DETextView name = (DETextView) view.findViewById(R.id.meal_name);
            DETextView time = (DETextView) view.findViewById(R.id.meal_time);
            DETextView conteudo = (DETextView) view.findViewById(R.id.meal_contents);
            DETextView fileName = (DETextView) view.findViewById(R.id.attachment_file_name);
            ImageView thumbnail = (ImageView) view.findViewById(R.id.attachment_thumbnail);
            LinearLayout attachmentFrame = (LinearLayout) view.findViewById(R.id.attachment_frame);

            name.setText(item.getString("mealItemName"));
            time.setText(item.getString("time"));

            JSONArray fields = item.getJSONArray("fields");
            // The content text and the attachment frame start hidden and are shown only by a field
            // of the matching type. If several fields have the same type, the last one wins.
            conteudo.setVisibility(View.GONE);
            attachmentFrame.setVisibility(View.GONE);
            for (int i = 0; i < fields.length(); i++) {
                JSONObject field = (JSONObject) fields.get(i);
                String fieldType = field.getString("fieldType");
                if (fieldType.equals("largeText")) {
                    conteudo.setVisibility(View.VISIBLE);
                    conteudo.setText(field.getString("fieldContent"));
                } else if (fieldType.equals("attachment")) {
                    // Thumbnail source: thumbnailURL if given, otherwise mediaURL when mimeType
                    // contains "image". A fetch is only tried when idMediaContent is above 0 and a
                    // source exists. For example, an image/jpeg attachment with id 7 and no
                    // thumbnailURL uses its mediaURL.
                    int idMediaContent = 0;
                    String thumbnailURL = "";
                    JSONObject attachment = field.getJSONObject("fieldContent");
                    final String fileNameStr = attachment.getString("fileName");
                    final String mediaURL = attachment.getString("mediaURL");
                    final String mimeType = attachment.getString("mimeType");
                    if (attachment.has("idMediaContent")) {
                        idMediaContent = attachment.getInt("idMediaContent");
                    }
                    if (attachment.has("thumbnailURL")) {
                        thumbnailURL = attachment.getString("thumbnailURL");
                    }
                    if (thumbnailURL.isEmpty() && mimeType.contains("image")) {
                        thumbnailURL = mediaURL;
                    }
                    if (idMediaContent > 0 && !thumbnailURL.isEmpty()) {
                        final DEImage image = new DEImage();
                        image.setPrefix("DEMealThumbnail");
                        image.setIdMedia(idMediaContent);
                        // If image.loadHighResFromSD() succeeds, its bitmap is shown at once.
                        // Otherwise the generic attachment icon is shown and a download may start.
                        if (image.loadHighResFromSD()) {
                            thumbnail.setImageBitmap(image.getBitmapImage());
                        } else {
                            thumbnail.setImageResource(R.drawable.ic_attachment);
                            // The downloadingThumbnail key is written into the attachment JSON
                            // before the request starts. Later binds that see the same JSON object
                            // then start no second request.
                            if (!attachment.has("downloadingThumbnail")) {
                                attachment.put("downloadingThumbnail", true);
                                // The context must be an Activity, or this cast throws, and the
                                // catch-all drops the rest of this meal row.
                                DEServiceCallerURLImageGet serviceBitmapGet = new DEServiceCallerURLImageGet((Activity) group.getContext(), image, thumbnailURL);
                                serviceBitmapGet.setTag(attachment);
                                image.setServiceStatus(DEServiceStatus.EXCECUTING);
                                serviceBitmapGet.doExecute();
                            }
                        }
                    }
                    attachmentFrame.setVisibility(View.VISIBLE);
                    fileName.setText(fileNameStr);
                    // fileNameStr, mediaURL and mimeType are captured as final values, so each
                    // click uses this attachment's data whichever row the frame is later bound to.
                    attachmentFrame.setTag(attachment);
                    attachmentFrame.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The local file name comes from the attachment's fileName. If that
                            // file already exists it is opened at once: PDFs through openPDF,
                            // anything else in the image viewer.
                            final File file = DEFileManager.doCreateDownloadFile(view.getContext(), fileNameStr, mimeType);
                            if (file.exists()) {
                                if (mimeType.contains("pdf")) {
                                    openPDF(view.getContext(), file);
                                } else {
                                    DEImage image = new DEImage();
                                    image.loadImageIfExists(file, 2000);
                                    image.showInImageViewer((Activity) view.getContext(), "com.zalrato.parents.unificado");
                                }
                            } else {
                                // Otherwise the file is downloaded to the same path and opened
                                // from onServiceFinished. Until then the toast is the only
                                // feedback.
                                Toast.makeText(view.getContext(), R.string.msg_downloading_file, Toast.LENGTH_SHORT).show();
                                new DEServiceCallerFileGet((Activity) view.getContext(), mediaURL, file) {
                                    @Override
                                    public void onServiceFinished(DEServiceResponse response, JSONObject jsonResult) throws Exception {
                                        // A failed download wrote no file, so there is nothing to open.
                                        if (response == null || !response.isResponseOk()) return;
                                        if (mimeType.contains("pdf")) {
                                            openPDF(activity, this.getDownloadedFile().getFile());
                                        } else {
                                            DEImage image = new DEImage();
                                            image.loadImageIfExists(file, 2000);
                                            image.showInImageViewer(activity, "com.zalrato.parents.unificado");
                                        }
                                    }

                                    @Override
                                    public JSONObject getInputServiceParameter() throws Exception {
                                        return null;
                                    }
                                }.doExecute();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Joins the entries with ", ". For example, ["08:00","14:00"] gives "08:00, 14:00". An empty
     * array gives "", which the caller replaces with a fallback text.
     */
    private String bluidTimesString(JSONArray times) throws JSONException {
        boolean isFirst = true;
        String strTimes = "";
        for (int i = 0; i < times.length(); i++) {
            String strTime = times.getString(i);
            if (isFirst) {
                strTimes = strTime;
                isFirst = false;
            } else {
                strTimes += ", " + strTime;
            }
        }
        return strTimes;
    }

    /**
     * Fills the medicine card. The outer catch swallows every exception without logging, so a
     * missing key stops the filling at that point and leaves the rest of the card as inflated.
     */
    private void prepareMedicinePostContents(DEPost post, View view, LayoutInflater inflater) {
        try {
            Context context = view.getContext();
            DETextView operation = (DETextView) view.findViewById(R.id.medicine_operation);
            DETextView name = (DETextView) view.findViewById(R.id.medicine_name);
            DETextView period = (DETextView) view.findViewById(R.id.medicine_period);
            DETextView times = (DETextView) view.findViewById(R.id.medicine_times);
            DETextView no_picture = (DETextView) view.findViewById(R.id.medicine_no_picture);
            ImageView prescription = (ImageView) view.findViewById(R.id.medicine_prescription);

            JSONObject medicine = post.getContentJSON();
            String strOperation = medicine.getString("operation");
            int operCode = -1;
            // The operation string is turned into a code and then into a label. An unknown
            // operation keeps code -1, and the operation text stays as the layout has it.
            switch (strOperation) {
                case "MEDICINE_CREATE":
                    operCode = 0;
                    break;
                case "MEDICINE_UPDATE":
                    operCode = 1;
                    break;
                case "MEDICINE_DELETE":
                    operCode = 2;
                    break;
                case "MEDICINE_ADMINISTRATION":
                    operCode = 3;
                    break;
            }
            switch (operCode) {
                case 0:
                    operation.setText(R.string.medicine_create_operation);
                    break;
                case 1:
                    operation.setText(R.string.medicine_update_operation);
                    break;
                case 2:
                    operation.setText(R.string.medicine_remove_operation);
                    break;
                case 3:
                    operation.setText(R.string.medicine_administration_operation);
                    break;
            }

            String strDose = medicine.getString("dose");
            String strOf = context.getString(R.string.medicine_of);
            // The line reads dose, presentation, the medicine_of word and the medicine name. For
            // example, dose "5 ml", presentation P and medicine M give "5 ml P <medicine_of> M".
            name.setText(String.format("%s %s %s %s", strDose, medicine.getString("presentationName"), strOf, medicine.getString("medicineName")));

            // Both dates are read even for administrations, which show only the start date. So
            // endDate must exist, or getString throws.
            DEDate dateStart = new DEDate(medicine.getString("startDate"));
            DEDate dateEnd = new DEDate(medicine.getString("endDate"));
            if (strOperation.equals("MEDICINE_ADMINISTRATION")) {
                period.setText(dateStart.getDateFormatLocale(context));
            } else {
                period.setText(String.format("%s - %s", dateStart.getDateFormatLocale(context), dateEnd.getDateFormatLocale(context)));
            }
            // Times
            String strTimes = bluidTimesString(medicine.getJSONArray("times"));
            // No listed times means the medicine_whenever text is shown.
            if (strTimes.equals("")) {
                strTimes = context.getString(R.string.medicine_whenever);
            }
            times.setText(strTimes);

            String strUrl = "";
            // mediaURL is optional. Without it the prescription image is hidden and the "no
            // picture" label is shown.
            if (medicine.has("mediaURL")) {
                strUrl = medicine.getString("mediaURL");
            }
            if (!strUrl.equals("")) {
                no_picture.setVisibility(View.GONE);
                prescription.setVisibility(View.VISIBLE);
                post.putInImageView(prescription, strUrl);
                // The click listener is only attached if post.getAlbumCover() already has a bitmap
                // at bind time. Otherwise tapping does nothing until the row is bound again.
                if (post.getAlbumCover().hasBitmap()) {
                    prescription.setTag(post.getAlbumCover());
                    prescription.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DEImage image = (DEImage) view.getTag();
                            image.showInImageViewer((Activity) view.getContext(), "com.zalrato.parents.unificado");
                        }
                    });

                }

            } else {
                prescription.setVisibility(View.GONE);
                no_picture.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Removes children from the last index down, so each removeViewAt index stays valid. A null
     * group is ignored.
     */
    private void clearViewChildren(ViewGroup items) {
        if (items != null) {
            for (int i = items.getChildCount() - 1; i >= 0; i--) {
                items.removeViewAt(i);
            }
        }
    }

    /**
     * Rebuilds a post card in three steps: inflate a content layout for the type, fill the shared
     * header, then call the type's builder. The contents frame is emptied first, because a reused
     * row still holds the previous post's content layout.
     */
    private void preparePostView(View view, DEPost post, LayoutInflater inflater) {
        ViewGroup contents = (ViewGroup) view.findViewById(R.id.post_contents_frame);
        clearViewChildren(contents);

        int layoutResource = 0;
        // POST_TYPE_CLASSROOM has no case here, so it inflates nothing, and its builder adds rows
        // straight into the contents frame. Types listed in neither switch get only the header.
        switch (post.getPostType()) {
            case DEPost.POST_TYPE_TEXT:
                layoutResource = R.layout.row_post_text;
                break;
            case DEPost.POST_TYPE_DIARY:
                layoutResource = R.layout.row_post_diary;
                break;
            case DEPost.POST_TYPE_FINANCE:
                layoutResource = R.layout.row_post_finance;
                break;
            case DEPost.POST_TYPE_ALBUM:
                layoutResource = R.layout.row_post_album;
                break;
            case DEPost.POST_TYPE_SURVEY:
                layoutResource = R.layout.row_post_survey;
                break;
            case DEPost.POST_TYPE_MEAL:
                layoutResource = R.layout.row_post_meal;
                break;
            case DEPost.POST_TYPE_MEDICINE_RECORD:
                layoutResource = R.layout.row_post_medicine;
                break;
            case DEPost.POST_TYPE_ACCESS:
                layoutResource = R.layout.row_post_access;
                break;
            case DEPost.POST_TYPE_NEWS:
            case DEPost.POST_TYPE_CLASS_DIARY_EVENT:
                layoutResource = R.layout.row_post_news;
                break;
            case DEPost.POST_TYPE_PDF:
            case DEPost.POST_TYPE_TEST_RESULTS:
            case DEPost.POST_TYPE_TEST_CONTENTS:
                layoutResource = R.layout.row_post_pdf;
                break;
        }
        if (layoutResource != 0) {
            View viewLoaded = inflater.inflate(layoutResource, contents, false);
            contents.addView(viewLoaded);
        }

        // Unificado hides the timeline header of post type 11
        RelativeLayout titulo = (RelativeLayout) view.findViewById(R.id.timeline_header);
        if (DEWhiteLabelFactory.isUnificado() && post.getPostType() == DEPost.POST_TYPE_NEWS) {
            titulo.setVisibility(View.GONE);
        } else {
            titulo.setVisibility(View.VISIBLE);
        }

        // The header is filled before the content builders run, so a content failure still leaves
        // author, time and status set.
        preparePostFrame(view.getContext(), view, post);

        // Builders look up views by id inside the card. Each needs the layout the first switch
        // inflated for that type, except the classroom builder, which creates its own rows.
        switch (post.getPostType()) {
            case DEPost.POST_TYPE_TEXT:
                DETextView content_txt = (DETextView) view.findViewById(R.id.post_content_text);
                prepareTextPostContents(post, content_txt, inflater.getContext());
                break;
            case DEPost.POST_TYPE_DIARY:
                prepareDiaryPostContents(post, view, inflater);
                break;
            case DEPost.POST_TYPE_FINANCE:
                prepareFinancePostContents(post, view);
                break;
            case DEPost.POST_TYPE_ALBUM:
                prepareAlbumPostContents(post, view, inflater);
                break;
            case DEPost.POST_TYPE_SURVEY:
                prepareSurveyPostContents(post, view, inflater);
                break;
            case DEPost.POST_TYPE_MEAL:
                prepareMealPostContents(post, view, inflater);
                break;
            case DEPost.POST_TYPE_MEDICINE_RECORD:
                prepareMedicinePostContents(post, view, inflater);
                break;
            case DEPost.POST_TYPE_ACCESS:
                prepareAccessPostContents(post, view, inflater);
                break;
            case DEPost.POST_TYPE_CLASSROOM:
                prepareClassroomPostContents(post, view, inflater);
                break;
            case DEPost.POST_TYPE_NEWS:
            case DEPost.POST_TYPE_CLASS_DIARY_EVENT:
                prepareNewsPostContents(post, view, inflater);
                break;
            case DEPost.POST_TYPE_PDF:
            case DEPost.POST_TYPE_TEST_RESULTS:
            case DEPost.POST_TYPE_TEST_CONTENTS:
                preparePDFPostContents(post, view, inflater);
                break;
        }
    }

    /**
     * The title comes from the JSON content and the body from post.getContentText(). One thumbnail
     * per attachment is added to the flow layout, which preparePostView creates fresh for each
     * bind.
     */
    private void prepareNewsPostContents(final DEPost post, final View view, final LayoutInflater inflater) {
        DETextView title_txt = (DETextView) view.findViewById(R.id.post_title);
        DETextView text_txt = (DETextView) view.findViewById(R.id.post_content_text);
        FlowLayout post_thumbnail_list_field = (FlowLayout) view.findViewById(R.id.post_thumbnail_list);
        JSONSafe content = new JSONSafe(post.getContentJSON());

        try {
            title_txt.setText(content.getString("postTitle"));
            text_txt.setText(post.getContentText());

            for (final DENewsAttachment attachment : post.getAttachments()) {
                View viewThumbnail = inflater.inflate(R.layout.row_news_thumbnail, post_thumbnail_list_field, false);
                final ImageView thumbnail_image = (ImageView) viewThumbnail.findViewById(R.id.thumbnail);
                final ProgressBar thumbnail_loading = (ProgressBar) viewThumbnail.findViewById(R.id.thumbnail_loading);
                thumbnail_image.setTag(attachment);
                // A tap opens the viewer and then shows the spinner only while
                // attachment.isLoading() is true. The spinner is set again only on the next tap or
                // bind.
                thumbnail_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        attachment.showInViewer((Activity) v.getContext());
                        thumbnail_loading.setVisibility(attachment.isLoading() ? View.VISIBLE : View.GONE);
                    }
                });
                // The spinner is hidden at bind time whatever state the thumbnail load is in.
                attachment.putThumbnailInImageView(thumbnail_image);
                thumbnail_loading.setVisibility(View.GONE);
                post_thumbnail_list_field.addView(viewThumbnail);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The title and the thumbnail and file URLs come from the post JSON, the URLs from its nested
     * "content" object. The catch-all hides any failure without logging.
     */
    private void preparePDFPostContents(final DEPost post, final View view, LayoutInflater inflater) {
        try {
            DETextView text_txt = (DETextView) view.findViewById(R.id.post_content_text);
            JSONSafe content = new JSONSafe(post.getContentJSON());
            text_txt.setText(content.getString("postTitle"));

            ImageView imgThumbnail = (ImageView) view.findViewById(R.id.pdf_thumbnail);
            JSONSafe pdfContent = new JSONSafe(content.getJSONObject("content"));
            String strUrl = pdfContent.getString("thumbnailURL");
            final String strUrlFile = pdfContent.getString("fileURL");
            post.putInImageView(imgThumbnail, strUrl);

            imgThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each post id maps to one fixed local file name, so a PDF downloaded once is
                    // opened from disk on later taps. For example, post 42 uses
                    // downloadedPDF42.pdf.
                    String strFileName = "downloadedPDF" + post.getIdPost() + ".pdf";
                    final File file = DEFileManager.doCreateDownloadFile(view.getContext(), strFileName, "application/pdf");
                    if (file.exists()) {
                        openPDF(view.getContext(), file);
                    } else {
                        new DEServiceCallerFileGet((Activity) view.getContext(), strUrlFile, file) {
                            @Override
                            public void onServiceFinished(DEServiceResponse response, JSONObject jsonResult) throws Exception {
                                // A failed download wrote no file, so there is nothing to open.
                                if (response == null || !response.isResponseOk()) return;
                                openPDF(activity, this.getDownloadedFile().getFile());
                            }

                            @Override
                            public JSONObject getInputServiceParameter() throws Exception {
                                return null;
                            }
                        }.doExecute();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Adds classroom rows directly to the contents frame in this order: summary header, the
     * students-work title, pending-last-week items, due-this-week items, then each course with its
     * activities. The two week sections and the course section are skipped when empty.
     */
    private void prepareClassroomPostContents(DEPost post, View view, LayoutInflater inflater) {
        ViewGroup postFrame = (ViewGroup) view.findViewById(R.id.post_contents_frame);

        DEClassroomPost classroom = new DEClassroomPost();

        try {
            Context context = postFrame.getContext();
            classroom.load(post.getContentJSON());
            prepareClassroomPostHeader(inflater, postFrame, classroom);

            prepareClassroomPostTitle(inflater, postFrame, context.getString(R.string.classroom_students_work), 0);

            if (classroom.getPendingLastWeek().size() > 0) {
                // Section titles are only added when the list has items, so an empty week adds
                // nothing.
                prepareClassroomPostTitle(inflater, postFrame, context.getString(R.string.classroom_pending_last_week), 1);
                for (DEClassroomActivity activity : classroom.getPendingLastWeek()) {
                    prepareClassroomPostActivity(inflater, postFrame, activity);
                }
            }

            if (classroom.getDueThisWeek().size() > 0) {
                prepareClassroomPostTitle(inflater, postFrame, context.getString(R.string.classroom_due_this_week), 1);
                for (DEClassroomActivity activity : classroom.getDueThisWeek()) {
                    prepareClassroomPostActivity(inflater, postFrame, activity);
                }
            }

            // Each course header is followed at once by that course's own activities, keeping the
            // activities grouped under their course.
            if (classroom.getCourses().size() > 0) {
                prepareClassroomPostTitle(inflater, postFrame, context.getString(R.string.classroom_classes_work), 0);
                int size = classroom.getCourses().size();
                for (int i = 0; i < size; i++) {
                    DEClassroomCourse course = classroom.getCourses().get(i);
                    prepareClassroomPostCourse(inflater, postFrame, course);
                    for (DEClassroomActivity activity : course.getItems()) {
                        prepareClassroomPostActivity(inflater, postFrame, activity);
                    }
                }
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Inflates one title row with the given label and adds it to the frame.
     */
    private void prepareClassroomPostTitle(LayoutInflater inflater, ViewGroup postFrame, String label, int level) {
        View classroomTitle = inflater.inflate(R.layout.row_post_classroom_title, postFrame, false);
        DETextView title = (DETextView) classroomTitle.findViewById(R.id.title);
        title.setText(label);
        postFrame.addView(classroomTitle);
    }

    /**
     * Adds one course header: a rounded subject icon, the course name, and the teacher line only
     * when the teacher name is not empty.
     */
    private void prepareClassroomPostCourse(LayoutInflater inflater, ViewGroup postFrame, DEClassroomCourse course) {
        Context context = postFrame.getContext();
        View classroomCourse = inflater.inflate(R.layout.row_post_classroom_course, postFrame, false);


        // The same built-in subject icon is decoded and rounded for every course.
        DEImage image = new DEImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_subject_black));
        ImageView class_image = (ImageView) classroomCourse.findViewById(R.id.class_image);
        class_image.setImageBitmap(image.getRoundedShapeBitmapImage());

        DETextView class_name = (DETextView) classroomCourse.findViewById(R.id.class_name);
        class_name.setText(course.getName());
        DETextView class_teacher = (DETextView) classroomCourse.findViewById(R.id.class_teacher);
        if (!course.getClassTeacher().isEmpty()) {
            class_teacher.setText(course.getClassTeacher());
            class_teacher.setVisibility(View.VISIBLE);
        } else {
            class_teacher.setVisibility(View.GONE);
        }

        postFrame.addView(classroomCourse);
    }

    /**
     * Adds one activity row. When DEWhiteLabelFactory.isUnificado() is true, its header layout is
     * hidden.
     */
    private void prepareClassroomPostActivity(LayoutInflater inflater, ViewGroup postFrame, DEClassroomActivity activity) {
        Context context = postFrame.getContext();
        View classroomActivity = inflater.inflate(R.layout.row_post_classroom_activity, postFrame, false);
        LinearLayout class_header_layout = (LinearLayout) classroomActivity.findViewById(R.id.activity_header);

        if (DEWhiteLabelFactory.isUnificado()){
            class_header_layout.setVisibility(View.GONE);
        }

        DETextView date = (DETextView) classroomActivity.findViewById(R.id.date);
        // The date shown is the due date, then the post date, then an empty text if neither
        // exists.
        if (activity.getDueDate() != null) {
            date.setText(activity.getDueDate().toDayMonth());
        } else if (activity.getPostDate() != null) {
            date.setText(activity.getPostDate().toDayMonth());
        } else {
            date.setText("");
        }

        // Only getIsLate() equal to 1 uses the late color. Any other value uses the normal
        // timeline font color.
        if (activity.getIsLate() == 1) {
            date.setTextColor(context.getResources().getColor(R.color.timeline_item_late_font));
        } else {
            date.setTextColor(context.getResources().getColor(R.color.timeline_item_font));
        }

        DETextView class_name = (DETextView) classroomActivity.findViewById(R.id.class_name);
        class_name.setText(activity.getCourseName());

        DETextView title = (DETextView) classroomActivity.findViewById(R.id.title);
        title.setText(activity.getWorkTitle());

        DETextView description = (DETextView) classroomActivity.findViewById(R.id.description);
        description.setText(activity.getWorkDescription());

        postFrame.addView(classroomActivity);
    }

    /**
     * Builds the summary line from the classroom_summary format string, filled with the frequency
     * word and the student name.
     */
    private void prepareClassroomPostHeader(LayoutInflater inflater, ViewGroup postFrame, DEClassroomPost classroom) {
        Context context = postFrame.getContext();
        View classroomHeader = inflater.inflate(R.layout.row_post_classroom_header, postFrame, false);

        // A frequency of "1" means daily. Any other value, including an empty one, means weekly.
        String frequency = classroom.getFrequency().equals("1") ? context.getString(R.string.classroom_daily) : context.getString(R.string.classroom_weekly);
        String summary = String.format(context.getString(R.string.classroom_summary), frequency, classroom.getStudentName());

        DETextView title = (DETextView) classroomHeader.findViewById(R.id.title);
        title.setText(summary);

        DETextView date = (DETextView) classroomHeader.findViewById(R.id.date);
        date.setText(classroom.getSummaryDate().toLongString());

        postFrame.addView(classroomHeader);
    }

    /**
     * Works out the row kind from the item's class: DEPost is 1, DEDate is 2, and the bare Object
     * of the loading slot is 0. It then inflates or reuses a layout for that kind and binds it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater comes from the parent's context, so rows are built with the theme of the
        // hosting screen.
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        Object object = getItem(position);
        int viewType = 0;
        if (object != null) {
            if (object instanceof DEPost) {
                viewType = 1;
            } else if (object instanceof DEDate) {
                viewType = 2;
            }
        }

        // A recycled view is reused only when its kind matches getItemViewType. A missing or
        // mismatched view means a fresh layout of the computed kind.
        if (convertView == null || viewType != getItemViewType(position)) {
            switch (viewType) {
                // default sits on the same branch as case 0, so any other kind also gets the
                // loading layout.
                default:
                case 0:
                    convertView = inflater.inflate(R.layout.row_loading_posts, parent, false);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.row_post, parent, false);
                    break;
                case 2:
                    convertView = inflater.inflate(R.layout.row_post_date, parent, false);
                    break;
            }
        }
        // Loading rows need no binding. Only post and date rows are filled.
        switch (viewType) {
            case 1:
                preparePostView(convertView, (DEPost) (object), inflater);
                break;
            case 2:
                prepareDateView(convertView, (DEDate) object);
                break;
        }
        return convertView;
    }

    /**
     * Fills an access card: the date from fields.date in short format, then one row per entry in
     * fields.timetable. A JSONException stops the card at that point and is logged.
     */
    private void prepareAccessPostContents(DEPost post, View view, LayoutInflater inflater) {
        try {
            JSONObject fields = post.getContentJSON().getJSONObject("fields");
            DEDate date = new DEDate(fields.getString("date"));
            DETextView date_txt = (DETextView) view.findViewById(R.id.access_date);
            date_txt.setText(date.getDateFormatShort());

            ViewGroup items = (ViewGroup) view.findViewById(R.id.access_items);
            clearViewChildren(items);

            JSONArray timetable = fields.getJSONArray("timetable");
            for (int i = 0; i < timetable.length(); i++) {
                prepareAccessItem(items, (JSONObject) timetable.get(i), inflater);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one access row with a direction icon, location and time, and adds it only after all
     * three are set.
     */
    private void prepareAccessItem(ViewGroup items, JSONObject accessItem, LayoutInflater inflater) {
        try {
            JSONSafe safeAccessItem = new JSONSafe(accessItem);
            View accessView = inflater.inflate(R.layout.row_post_access_item, items, false);
            ImageView directionImage = (ImageView) accessView.findViewById(R.id.direction_icon);

            String direction = safeAccessItem.getString("direction");
            // Direction codes pick the icon: "S" exit, "E" enter, "P" enter_mobile. Any other code
            // keeps the layout's default icon.
            switch (direction) {
                case "S":
                    directionImage.setImageResource(R.drawable.ic_exit);
                    break;
                case "E":
                    directionImage.setImageResource(R.drawable.ic_enter);
                    break;
                case "P":
                    directionImage.setImageResource(R.drawable.ic_enter_mobile);
                    break;
            }

            DETextView txtLocation = (DETextView) accessView.findViewById(R.id.access_location);
            txtLocation.setText(safeAccessItem.getString("location"));
            DETextView txtTime = (DETextView) accessView.findViewById(R.id.access_time);
            txtTime.setText(safeAccessItem.getString("time"));

            items.addView(accessView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the date row's date in the device locale's format.
     */
    private void prepareDateView(View view, DEDate date) {
        DETextView date_txt = (DETextView) view.findViewById(R.id.post_date);
        date_txt.setText(date.getDateFormatLocale(view.getContext()));
    }

    /**
     * Empties the given container and puts the unsupported-content notice in it.
     */
    private void prepareContentsUnsuported(ViewGroup v, LayoutInflater inflater) throws JSONException {
        clearViewChildren(v);
        v.addView(inflater.inflate(R.layout.row_post_diary_unsuported, v, false));
    }

    /**
     * Album content with no JSONVersion is treated as version 1. Any other version shows the
     * unsupported notice in post_placeholder.
     */
    private void prepareAlbumPostContents(DEPost post, View view, LayoutInflater inflater) {
        try {
            JSONObject albumPost = post.getContentJSON();
            int jsonVersion = 1;
            if (albumPost.has("JSONVersion")) {
                jsonVersion = albumPost.getInt("JSONVersion");
            }
            switch (jsonVersion) {
                case 1:
                    prepareAlbumPostContentsV1(post, view, inflater);
                    break;
                default:
                    ViewGroup v = (ViewGroup) view.findViewById(R.id.post_placeholder);
                    prepareContentsUnsuported(v, inflater);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * First tries a content Uri from FileProvider, using the app's package name as authority, with
     * read permission granted to the viewer. FileProvider throws IllegalArgumentException for
     * files outside its configured paths.
     */
    private void openPDF(Context context, File file) {
        final Intent intentPDF = new Intent(Intent.ACTION_VIEW);
        try {
            Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName(), file);
            intentPDF.setDataAndType(contentUri, "application/pdf");
            intentPDF.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intentPDF);
        } catch (Exception ex) {
            // If that fails for any reason, it falls back to a plain file Uri shown through a
            // chooser. A second failure is only logged.
            try {
                intentPDF.setDataAndType(Uri.fromFile(file), "application/pdf");
                context.startActivity(Intent.createChooser(intentPDF, context.getString(R.string.open_pdf)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requires post.getLoadedData() to be a DESurveyDocument. A ClassCastException or any other
     * failure is logged and leaves the card as far as it got.
     */
    private void prepareSurveyPostContents(DEPost post, View view, final LayoutInflater inflater) {
        try {
            final DESurveyDocument surveyDoc = (DESurveyDocument) post.getLoadedData();

            DETextView title_txt = (DETextView) view.findViewById(R.id.survey_title);
            title_txt.setText(surveyDoc.getTitle());

            DETextView status_txt = (DETextView) view.findViewById(R.id.survey_status);
            status_txt.setText(surveyDoc.getStatusText(view.getContext()));

            DETextView text_txt = (DETextView) view.findViewById(R.id.survey_text);
            String surveyText = surveyDoc.getDescription();
            // A null or empty description hides the text view, so there is no blank gap.
            if (surveyText != null && !surveyText.isEmpty()) {
                text_txt.setText(surveyText);
                text_txt.setVisibility(View.VISIBLE);
            } else {
                text_txt.setVisibility(View.GONE);
            }

            String attachmentURL = surveyDoc.getAttachmentURL();
            ImageView attachment_image = (ImageView) view.findViewById(R.id.survey_attachment);
            // The image is bound even without an attachment URL, but the view is hidden in that
            // case.
            surveyDoc.putInImageView(attachment_image);
            attachment_image.setTag(surveyDoc);
            if (attachmentURL != null && !attachmentURL.isEmpty()) {
                attachment_image.setVisibility(View.VISIBLE);
                attachment_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final DESurveyDocument surveyDoc = (DESurveyDocument) view.getTag();
                        // The survey's attachment is cached under a name built from the document
                        // id. For example, survey 9 uses enquete_9.pdf, which is opened directly
                        // once it exists.
                        String strFileName = "enquete_" + surveyDoc.getIdSurveyDocument() + ".pdf";
                        final File file = DEFileManager.doCreateDownloadFile(view.getContext(), strFileName, "application/pdf");
                        if (file.exists()) {
                            openPDF(view.getContext(), file);
                        } else {
                            new DEServiceCallerFileGet((Activity) view.getContext(), surveyDoc.getAttachmentURL(), file) {
                                @Override
                                public void onServiceFinished(DEServiceResponse response, JSONObject jsonResult) throws Exception {
                                    // A failed download wrote no file, so there is nothing to open.
                                    if (response == null || !response.isResponseOk()) return;
                                    openPDF(activity, this.getDownloadedFile().getFile());
                                }

                                @Override
                                public JSONObject getInputServiceParameter() throws Exception {
                                    return null;
                                }
                            }.doExecute();
                        }
                    }
                });
            } else {
                attachment_image.setVisibility(View.GONE);
            }

            LinearLayout questions = (LinearLayout) view.findViewById(R.id.survey_questions);
            // One question block per question, added to the questions container of the freshly
            // inflated survey layout.
            for (DESurveyQuestion question : surveyDoc.getQuestions()) {
                prepareSurveyQuestion(question, questions, inflater);
            }
            DEButton button = (DEButton) view.findViewById(R.id.survey_answer_button);

            // The tags form a chain from button to row and from row to document, so the click
            // handler reaches the current document through the button.
            view.setTag(surveyDoc);
            button.setTag(view);

            // The answer button is hidden once answers were posted or the survey is overdue, so
            // the form cannot be sent again.
            button.setVisibility(surveyDoc.isAnswerPosted() || surveyDoc.isOverdue() ? View.GONE : View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context must be a DETimelineView. Focus leaves the text answer being
                    // edited before validation runs.
                    DETimelineView timelineView = (DETimelineView) v.getContext();
                    if (timelineView.currentInputFocus != null) {
                        timelineView.currentInputFocus.clearFocus();
                    }

                    final ViewGroup view = (ViewGroup) v.getTag();
                    final DESurveyDocument surveyDoc = (DESurveyDocument) view.getTag();
                    // Valid answers fade the form into the sending panel and start the recorder.
                    // Invalid ones show an alert whose message depends on whether the type is
                    // "survey".
                    if (surveyDoc.validate()) {
                        animateSendAnswers(view);
                        new DESurveyAnswerRecorder((Activity) v.getContext(), surveyDoc).doExecute();
                    } else {
                        final Context context = v.getContext();
                        String strTitle = context.getString(R.string.survey_missing_answers);
                        String strMessage;
                        if (surveyDoc.getType().equals("survey")) {
                            strMessage = context.getString(R.string.survey_validate_error);
                        } else {
                            strMessage = context.getString(R.string.authorization_validate_error);
                        }
                        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                        alertDialog.setTitle(strTitle);
                        alertDialog.setMessage(strMessage);
                        alertDialog.setCancelable(false);
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                        alertDialog.show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cross-fades the survey contents out and the sending panel in, both over 250 ms at the same
     * time.
     */
    private void animateSendAnswers(ViewGroup view) {
        LinearLayout surveyContents = (LinearLayout) view.findViewById(R.id.survey_contents);
        final LinearLayout surveySending = (LinearLayout) view.findViewById(R.id.survey_sending);
        // Alpha is set to 0 before the panel is made visible, so it does not flash at full opacity
        // before the fade starts.
        surveySending.setAlpha(0.0f);
        surveySending.setVisibility(View.VISIBLE);
        ObjectAnimator animSurveyContentsFade = ObjectAnimator.ofFloat(surveyContents, "alpha", 1f, 0f);
        animSurveyContentsFade.setDuration(250);
        ObjectAnimator animSurveySendingFade = ObjectAnimator.ofFloat(surveySending, "alpha", 0f, 1f);
        animSurveySendingFade.setDuration(250);

        AnimatorSet animFadeInOut = new AnimatorSet();
        animFadeInOut.play(animSurveyContentsFade).with(animSurveySendingFade);
        animFadeInOut.start();
    }

    /**
     * Adds the question text, then either a radio group for option questions or a text field for
     * free answers, both taking their enabled state from the question.
     */
    private void prepareSurveyQuestion(DESurveyQuestion question, ViewGroup questionsFrame, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.row_survey_question, questionsFrame, false);
        DETextView question_txt = (DETextView) view.findViewById(R.id.survey_question);
        question_txt.setText(question.getQuestionText());
        questionsFrame.addView(view);
        // The adapter is kept so a tap on an option can rebuild every row, which redraws each
        // button's checked state from the model.
        final DEFeedAdapter adapter = this;
        if (question.isOption()) {
            View options_container = inflater.inflate(R.layout.row_survey_options, questionsFrame, false);

            RadioGroup options_group = (RadioGroup) options_container.findViewById(R.id.survey_options_group);
            options_group.setEnabled(question.isEnabled());
            // Any buttons already in the inflated group are removed before this question's options
            // are added.
            options_group.removeAllViews();
            for (DESurveyOption option : question.getOptions()) {
                RadioButton rbOption = new RadioButton(questionsFrame.getContext());
                rbOption.setText(option.getOption());
                rbOption.setTextColor(questionsFrame.getResources().getColor(R.color.timeline_post_font));
                rbOption.setChecked(option.getSelected());
                // Enabled state is copied from the question. The group's own setEnabled does not
                // reach the child buttons.
                rbOption.setEnabled(question.isEnabled());
                // The id depends on both sort fields so buttons in one group stay distinct. For
                // example, option 3 of question 2 gives 2000 + 3 + 2 * 50 = 2103. Two options
                // would clash if their sort fields differ by a multiple of 50 across questions.
                int id = 2000 + option.getSortField() + question.getSortField() * 50;
                rbOption.setId(id);
                rbOption.setTag(option);

                // Button tint lists need API 21 or later. Below that the platform default colors
                // are kept.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    int[][] states = new int[][]{
                            new int[]{-android.R.attr.state_checked}, // unchecked
                            new int[]{android.R.attr.state_checked}  // checked
                    };
                    int[] colors = new int[]{
                            questionsFrame.getResources().getColor(R.color.system_disabled),
                            questionsFrame.getResources().getColor(R.color.timeline_post_font),
                    };
                    rbOption.setButtonTintList(new ColorStateList(states, colors));
                }

                // The tap first updates the model with selectMe, then drops text focus and
                // rebuilds the list. The visible checked state therefore comes from the model, not
                // from the RadioGroup.
                rbOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DESurveyOption selectedOption = (DESurveyOption) view.getTag();
                        selectedOption.selectMe();
                        DETimelineView timelineView = (DETimelineView) view.getContext();
                        if (timelineView.currentInputFocus != null) {
                            timelineView.currentInputFocus.clearFocus();
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                // Margins are raw pixel values, so the spacing looks smaller on dense screens.
                params.bottomMargin = 20;
                params.topMargin = 20;
                // The typeface is loaded from the asset path named by font_light, once for each
                // button on every bind.
                rbOption.setTypeface(Typeface.createFromAsset(questionsFrame.getContext().getAssets(), questionsFrame.getContext().getString(R.string.font_light)));
                options_group.addView(rbOption, params);
            }
            questionsFrame.addView(options_container);
        } else {
            View txt_container = inflater.inflate(R.layout.row_survey_answer, questionsFrame, false);
            DEEditText answer = (DEEditText) txt_container.findViewById(R.id.survey_answer);
            // Disabled answers keep the layout's own background. Only enabled ones switch to the
            // editable background.
            answer.setEnabled(question.isEnabled());
            // The text is set before the watcher is attached, so filling the field from the model
            // does not write back into the model.
            answer.setText(question.getAnswer().getAnswer());
            answer.setTag(question.getAnswer());
            if (question.isEnabled()) {
                answer.setBackgroundResource(R.drawable.survey_text_answer_enabled);
            }

            // Records the focused field on the screen, so option taps and the answer button can
            // clear focus from it later.
            answer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        ((DETimelineView) v.getContext()).currentInputFocus = (DEEditText) v;
                    }
                }
            });
            // Each edit is copied into the answer model at once, so a list rebuild, which sets the
            // text from the model, keeps what was typed.
            answer.addTextChangedListener(new DESurveyTextWatcher(question.getAnswer()) {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    this.answer.setAnswer(s.toString());
                }
            });
            questionsFrame.addView(txt_container);
        }
    }

    /**
     * Fills the album card. Any failure is logged and leaves the card partly set.
     */
    private void prepareAlbumPostContentsV1(DEPost post, View view, final LayoutInflater inflater) {
        try {
            JSONSafe content = new JSONSafe(post.getContentJSON());
            DETextView title_txt = (DETextView) view.findViewById(R.id.album_title);
            final String postTitle = content.getString("postTitle");
            // An empty title falls back to the generic album label. The raw title, possibly empty,
            // is still what is passed to the album screen.
            if (postTitle.isEmpty()) {
                title_txt.setText(title_txt.getContext().getString(R.string.filter_post_album));
            } else {
                title_txt.setText(postTitle);
            }
            String strUrlCover = "";

            //Get album files and cover
            final JSONArray albumFiles = content.getJSONArray("files");
            // The cover is the first file unless a later file is flagged as cover, and the loop
            // stops at the first flagged file. Videos use their thumbnailURL and other files their
            // mediaURL. For example, an unflagged image A then a flagged video B give B's
            // thumbnail.
            for (int i = 0; i < albumFiles.length(); i++) {
                JSONObject file = (JSONObject) albumFiles.get(i);
                // getBoolean throws when isCoverPageImage is missing, and the outer catch then
                // stops the whole card.
                Boolean isCoverPage = file.getBoolean("isCoverPageImage");
                if (strUrlCover.isEmpty() || isCoverPage) {
                    if (file.getString("mimeType").contains("video")) {
                        strUrlCover = file.getString("thumbnailURL");
                    } else {
                        strUrlCover = file.getString("mediaURL");
                    }
                    //If Found Cover do Stop
                    if (isCoverPage) {
                        break;
                    }
                }
            }
            final DETextView countText = (DETextView) view.findViewById(R.id.album_count);
            countText.setText(String.valueOf(albumFiles.length()));

            View title_background = view.findViewById(R.id.album_title_background);
            View count_background = view.findViewById(R.id.album_count_background);
            ProgressBar progress = (ProgressBar) view.findViewById(R.id.album_progress);

            ImageView album_cover = (ImageView) view.findViewById(R.id.album_image_cover);
            //Add Album Cover Image
            post.putInImageView(album_cover, strUrlCover);
            // Until the cover load is COMPLETED only the progress bar shows. After that the title
            // band shows, and the count shows only when there is more than one file.
            DEServiceStatus serviceStatus = post.getAlbumCover().getServiceStatus();
            count_background.setVisibility(serviceStatus == DEServiceStatus.COMPLETED && albumFiles.length() > 1 ? View.VISIBLE : View.GONE);
            title_background.setVisibility(serviceStatus == DEServiceStatus.COMPLETED ? View.VISIBLE : View.GONE);
            progress.setVisibility(serviceStatus == DEServiceStatus.COMPLETED ? View.GONE : View.VISIBLE);
            countText.setVisibility(serviceStatus == DEServiceStatus.COMPLETED && albumFiles.length() > 1 ? View.VISIBLE : View.GONE);

            ViewGroup albumContent = (ViewGroup) view.findViewById(R.id.album_content);
            // A tap opens the album list screen with the whole files array as a JSON string, plus
            // the title.
            albumContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Activity activity = (Activity) v.getContext();

                        Intent album_intent = new Intent(activity.getApplicationContext(), DEAlbumListView.class);
                        album_intent.putExtra("albumFiles", albumFiles.toString());
                        album_intent.putExtra("postTitle", postTitle);
                        activity.startActivity(album_intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the finance card: title, date, the first field's content as the message, then up to
     * three action buttons.
     */
    private void prepareFinancePostContents(DEPost post, View view) {
        try {
            JSONSafe finance = new JSONSafe(post.getContentJSON());
            DETextView header = (DETextView) view.findViewById(R.id.header_text_view);
            header.setText(finance.getString("postTitle"));
            DETextView header_date = (DETextView) view.findViewById(R.id.header_date);
            String strContentDate = finance.getString("postContentDate");
            header_date.setText(new DEDate(strContentDate).getDateFormat());

            JSONArray fields = finance.getJSONArray("fields");
            // fields must hold at least one entry, or get(0) throws and the catch leaves the
            // message and buttons as inflated.
            JSONObject financeField = (JSONObject) fields.get(0);
            DETextView message = (DETextView) view.findViewById(R.id.financial_message);
            message.setText(financeField.getString("fieldContent"));

            JSONArray actions = finance.getJSONArray("actions");
            Button action_button0 = (Button) view.findViewById(R.id.action_button0);
            Button action_button1 = (Button) view.findViewById(R.id.action_button1);
            Button action_button2 = (Button) view.findViewById(R.id.action_button2);
            // All three buttons are hidden first, so only buttons for actions present in this post
            // become visible.
            action_button0.setVisibility(View.GONE);
            action_button1.setVisibility(View.GONE);
            action_button2.setVisibility(View.GONE);
            for (int i = 0; i < actions.length(); i++) {
                prepareActionButton((JSONObject) actions.get(i), view, i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the link to whatever activity handles ACTION_VIEW for that Uri.
     */
    private void openFinanceLink(final Context context, String strLink) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(strLink));
        context.startActivity(i);
    }

    /**
     * Before API 11 the text goes through the legacy text clipboard. Later versions store it as
     * plain-text ClipData with the label "Copied Text".
     */
    @SuppressWarnings("deprecation")
    private void setClipboardText(Context context, String text) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * Indexes 0 to 2 map to the three fixed buttons. A higher index leaves btn null, so actions
     * beyond the third are ignored.
     */
    private void prepareActionButton(JSONObject action, View view, int buttonIndex) throws Exception {
        Button btn = null;
        switch (buttonIndex) {
            case 0:
                btn = (Button) view.findViewById(R.id.action_button0);
                break;
            case 1:
                btn = (Button) view.findViewById(R.id.action_button1);
                break;
            case 2:
                btn = (Button) view.findViewById(R.id.action_button2);
                break;
        }
        if (btn != null) {
            btn.setVisibility(View.VISIBLE);
            btn.setText(action.getString("actionName"));
            btn.setTag(action);
            // The action JSON is read from the tag at tap time. actionType "copyValue" copies
            // actionValue and shows a toast. A missing or different type opens actionValue as a
            // link.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        JSONObject action = (JSONObject) view.getTag();
                        String strLink = action.getString("actionValue");
                        if (action.has("actionType") && action.getString("actionType").equals("copyValue")) {
                            setClipboardText(view.getContext(), strLink);
                            Toast.makeText(view.getContext(), R.string.data_copied, Toast.LENGTH_LONG).show();
                        } else {
                            openFinanceLink(view.getContext(), strLink);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Shows a two-entry menu. Only entry 0, remove, leads anywhere; choosing cancel does nothing
     * more.
     */
    private void showPostOptions(DEPost tmpPost, Context tmpContext) {
        final DEPost tmpPostFinal = tmpPost;
        final Context tmpContextFinal = tmpContext;

        String strOption1 = tmpContext.getResources().getString(R.string.remove_post);
        String strOption2 = tmpContext.getResources().getString(R.string.cancel);

        AlertDialog.Builder builder = new AlertDialog.Builder(tmpContext);
        DEActionsAdapter listAdapter = new DEActionsAdapter();
        listAdapter.clearActions();
        listAdapter.addAction(strOption1, R.drawable.ic_action_discard_dark);
        listAdapter.addAction(strOption2, R.drawable.ic_action_cancel_dark);

        builder.setTitle(tmpContext.getResources().getString(R.string.choose_option));
        builder.setAdapter(listAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        confirmRemovePost(tmpPostFinal, tmpContextFinal);
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Asks for confirmation and removes only on the positive choice. The negative listener does
     * nothing.
     */
    private void confirmRemovePost(DEPost tmpPost, Context tmpContext) {
        final Context tmpContextFinal = tmpContext;
        final DEPost tmpPostFinal = tmpPost;

        DEWindowHelper.showDialogConfirm(tmpContext, tmpContext.getResources().getString(R.string.msg_confirm_post_remove),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        removePost(tmpPostFinal, tmpContextFinal);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }
        );
    }

    /**
     * Starts the remove request with the shared holder and refreshes the list at once, without
     * waiting for the request to finish.
     */
    private void removePost(DEPost tmpPost, Context tmpContext) {
        DEPostRemover postService = new DEPostRemover((Activity) tmpContext, timelineHolder, tmpPost);
        postService.doExecute();
        this.notifyDataSetChanged();
    }

    /**
     * Fills the card header (background, timeline, author, time and unread marker) and sets the
     * retry, options and busy controls from the post's service state.
     */
    private void preparePostFrame(Context tmpContext, View view, DEPost post) {
        LinearLayout post_frame = (LinearLayout) view.findViewById(R.id.post_frame);
        // Unanswered surveys get the white shadow background. Every other post, including answered
        // surveys, gets the standard one.
        if (post.getPostType() == DEPost.POST_TYPE_SURVEY) {
            DESurveyDocument surveyDoc = (DESurveyDocument) post.getLoadedData();
            if (surveyDoc.isAnswerPosted()) {
                post_frame.setBackgroundResource(R.drawable.post_shape_shadow);
            } else {
                post_frame.setBackgroundResource(R.drawable.post_shape_white_shadow);
            }
        } else {
            post_frame.setBackgroundResource(R.drawable.post_shape_shadow);
        }

        TextView timelineName = (TextView) view.findViewById(R.id.timeline_name);
        timelineName.setText(post.getTimelineName());

        ImageView timelineImage = (ImageView) view.findViewById(R.id.timeline_image);
        prepareTimelineImage(post, timelineImage);

        TextView postAuthor = (TextView) view.findViewById(R.id.post_author);
        // Unlike showAuthorImage, this reads the author's name without a null check, so posts
        // bound here need an author.
        postAuthor.setText(post.getAuthor().getName());

        TextView postTime = (TextView) view.findViewById(R.id.post_time);
        postTime.setText(post.getFormatedTime(tmpContext));

        ImageView authorImage = (ImageView) view.findViewById(R.id.author_image);
        showAuthorImage(authorImage, post);

        ImageView new_post = (ImageView) view.findViewById(R.id.new_post_image);
        new_post.setVisibility(post.isRead() ? View.GONE : View.VISIBLE);

        ImageButton optionsButton = (ImageButton) view.findViewById(R.id.post_options);
        ImageButton error = (ImageButton) view.findViewById(R.id.post_error);
        ProgressBar busy = (ProgressBar) view.findViewById(R.id.post_busy);

        error.setTag(post);
        // Retry follows the operation that failed: a failed create is recorded again, and a failed
        // remove is sent again. Other operations do nothing.
        error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DEPost post = (DEPost) v.getTag();
                switch (post.getOperation()) {
                    case OPERATION_CREATE:
                        new DEPostRecorder((Activity) v.getContext(), post).doExecute();
                        notifyDataSetChanged();
                        break;
                    case OPERATION_REMOVE:
                        new DEPostRemover((Activity) v.getContext(), timelineHolder, post).doExecute();
                        notifyDataSetChanged();
                        break;
                }
            }
        });

        // The error state hides both the busy spinner and the options button, so only retry can be
        // used.
        if (post.getServiceStatus() == DEServiceStatus.ERROR) {
            error.setVisibility(View.VISIBLE);
            busy.setVisibility(View.GONE);
            optionsButton.setVisibility(View.GONE);
        } else {
            error.setVisibility(View.GONE);

            // The options button shows only for editable posts. Its post comes from the tag, so a
            // reused row always acts on the post it last showed.
            if (post.canEdit()) {
                optionsButton.setVisibility(View.VISIBLE);
                optionsButton.setTag(post);
                optionsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DEPost post = (DEPost) view.getTag();
                        if (post != null) {
                            showPostOptions(post, view.getContext());
                        }
                    }
                });
            } else {
                optionsButton.setVisibility(View.GONE);
            }

            // A busy post hides the options button even when it is editable, and shows the spinner
            // in its place.
            if (post.isBusy()) {
                optionsButton.setVisibility(View.GONE);
                busy.setVisibility(View.VISIBLE);
            } else {
                busy.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses the followed timeline with the post's id when there is one. Otherwise it builds a
     * timeline from the post and adds it to the holder's followed list, so later posts of that
     * timeline find it there.
     */
    private void prepareTimelineImage(DEPost post, ImageView tmpImage) {
        DETimeline timeline = timelineHolder.getFollowedTimelineById(post.getIdTimeline());
        if (timeline != null) {
            timeline.putTimelineImageInView(tmpImage);
        } else {
            timeline = DETimeline.fromPost(post);
            timelineHolder.getFollowedTimelines().add(timeline);
            timeline.putTimelineImageInView(tmpImage);
        }
    }

    /**
     * Shows the post text with web addresses turned into tappable links.
     */
    private void prepareTextPostContents(DEPost post, TextView content, Context con) {
        content.setText(post.getContentText());
        Linkify.addLinks(content, Linkify.WEB_URLS);
    }

    /**
     * Base for the survey text watchers. It holds the answer model that afterTextChanged writes
     * to, and leaves all three TextWatcher methods to the anonymous subclass.
     */
    private abstract class DESurveyTextWatcher implements TextWatcher {
        /**
         * The model updated on each edit of one free-text question. It is fixed when the watcher
         * is created.
         */
        protected DESurveyAnswer answer;

        public DESurveyTextWatcher(DESurveyAnswer answer) {
            this.answer = answer;
        }

    }

}
