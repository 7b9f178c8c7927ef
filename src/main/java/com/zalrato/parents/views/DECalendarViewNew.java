/*
 * Shows a school calendar as a month grid above a scrolling list of weeks, days and events, and
 * lets the user search or filter events. Every load goes through a fresh DECalendarLoaderNew built
 * on the shared calendarHolder. The activity receives each result in onServiceFinish, takes the
 * loader's holder, refreshes eventsAdapter and scrolls to the loaded reference date. Taps in the
 * grid and month changes come back through the grid adapter's date listener, which either scrolls
 * to an item already in the list or rebuilds the list around the new date. viewType decides
 * whether reaching either end of the list loads more dates.
 */
package com.zalrato.parents.views;

import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.file.DEFileManager;
import com.zalrato.common.file.DEImage;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.services.DEServiceFragment;
import com.zalrato.common.util.DEDate;
import com.zalrato.common.views.DETextView;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.adapters.DECalendarAdapterNew;
import com.zalrato.parents.adapters.DECalendarEventsAdapterNew;
import com.zalrato.parents.controlers.DECalendarLoaderNew;
import com.zalrato.parents.messaging.DEMessagingService;
import com.zalrato.parents.messaging.DEPushCallback;
import com.zalrato.parents.models.DECalendarDay;
import com.zalrato.parents.models.DECalendarDestination;
import com.zalrato.parents.models.DECalendarHolder;
import com.zalrato.parents.models.DECalendarMonth;
import com.zalrato.parents.models.DECalendarWeek;
import com.google.firebase.messaging.RemoteMessage;

public class DECalendarViewNew extends Activity implements DEServiceFragment.ServiceCallback, DEPushCallback {
    /**
     * CALENDAR is the only state in which reaching the top or bottom of the list loads more dates;
     * in SEARCH_RESULTS and FILTER the list stays as the loader left it.
     */
    public enum ViewType {CALENDAR, SEARCH_RESULTS, FILTER};
    /**
     * Shared by every loader, by eventsAdapter and by the index lookups; onServiceFinish replaces
     * it with the loader's holder after each successful load.
     */
    private DECalendarHolder calendarHolder = new DECalendarHolder();
    DECalendarEventsAdapterNew eventsAdapter = new DECalendarEventsAdapterNew();
    DECalendarAdapterNew calendarAdapter = null;
    LinearLayout searchBar = null;
    private TextView currentMonth = null;
    DESearchButton searchButton;
    DEDateSelectButton dateFromButton;
    DEDateSelectButton dateToButton;
    RelativeLayout searchCancelBar;
    DETextView searchTermDisplay;
    ListView eventsList;
    LinearLayout calendarBar;
    /**
     * Set in onCreate when the measured width is at least 700.
     */
    boolean autoRefreshFilters = false;
    private static final String dateTemplate = "MMMM yyyy";
    /**
     * Filled by getScreenSize: density-independent units on API 13 and later, and the display's
     * own width and height before that.
     */
    int measuredWidth;
    int measuredHeight;
    /**
     * True while a jump to a list index is pending, so the scroll that the jump causes does not
     * start onReachTop or onReachBottom loads; cleared once the posted selection runs.
     */
    boolean pauseLoad = false;
    ViewType viewType = ViewType.CALENDAR;

    @Override
    public void onPushNotification(RemoteMessage message) {
        // The command entry of the push data is parsed as an integer, so a missing or non-numeric
        // value throws NumberFormatException here.
        Integer command = Integer.parseInt(message.getData().get("command"));
        // Only calendar commands trigger a reload; any other command is ignored by this screen.
        if (command == DEMessagingService.COMMAND_CALENDAR) {
            DECalendarLoaderNew calendarLoader = new DECalendarLoaderNew(this, calendarHolder);
            calendarLoader.loadForPush();
        }
    }

    /**
     * Rebuilds the list from scratch and loads it around today. The weeks are cleared before
     * buildCalendarList so that no stale weeks stay in the rebuilt list. The adapter is notified
     * at once, so the emptied list shows before the loader's result reaches onServiceFinish.
     */
    private void doCallLoader() {
        calendarHolder.getCalendarWeeks().clear();
        calendarHolder.buildCalendarList();
        DECalendarLoaderNew calendarLoader = new DECalendarLoaderNew(this, calendarHolder);
        calendarLoader.loadReferenceDate(new DEDate());
        eventsAdapter.notifyDataSetChanged();
    }

    /**
     * Opening the search bar closes the calendar bar, so only one of the two bars shows at a time;
     * closing the search bar cancels the pending search first.
     */
    private void toggleSearchBar() {
        if (searchBar.getVisibility() == View.GONE) {
            calendarBar.setVisibility(View.GONE);
            searchBar.setVisibility(View.VISIBLE);
            searchButton.activateSearch();
        } else {
            searchButton.cancelSearch();
            searchBar.setVisibility(View.GONE);
        }
    }

    /**
     * Showing the date grid cancels and hides any open search, which mirrors toggleSearchBar.
     */
    private void toggleCalendarBar() {
        if (calendarBar.getVisibility() == View.GONE) {
            searchButton.cancelSearch();
            searchBar.setVisibility(View.GONE);
            calendarBar.setVisibility(View.VISIBLE);
        } else {
            calendarBar.setVisibility(View.GONE);
        }
    }

    /**
     * Looks the bar up by id rather than reading the searchBar field.
     */
    private void hideSearchBar() {
        LinearLayout searchBar = (LinearLayout)findViewById(R.id.search_bar);
        searchBar.setVisibility(View.GONE);
    }

    /**
     * Switches between the filtered inbox and the full calendar. Entering FILTER asks the loader
     * to filter and hides search; leaving it reloads around today, which also resets the list.
     */
    private void  toggleCalendarInbox() {
        if (viewType != ViewType.FILTER) {
            DECalendarLoaderNew calendarLoaderNew = new DECalendarLoaderNew(this, calendarHolder);
            calendarLoaderNew.filter();
            viewType = ViewType.FILTER;
            hideSearchBar();
        } else {
            viewType = ViewType.CALENDAR;
            doCallLoader();
        }
    }
    /**
     * Always returns true, so the event counts as handled even for unknown items. An exception
     * from any action is reported through DEBug and shown in an error dialog instead of ending the
     * activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    onBackPressed();
                    break;
                case R.id.event_search:
                    toggleSearchBar();
                    break;
                case R.id.menu_calendar_inbox:
                    toggleCalendarInbox();
                    break;
                case R.id.menu_change_date:
                    toggleCalendarBar();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            new DEBug(getClass().getSimpleName(), "onOptionsItemSelected", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu_calendar_new, menu);
        } catch (Exception e) {
            new DEBug(getClass().getSimpleName(), "onCreateOptionsMenu", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Wires the events list and the month grid together. The list's scroll handler loads
     * neighbouring dates, and the grid's date listener keeps the list aligned with the selected or
     * displayed date.
     */
    private void initCalendarList() {
        final Activity activity = this;
        calendarHolder.buildCalendarList();
        eventsAdapter.setCalendarHolder(calendarHolder);
        eventsList = (ListView) findViewById(R.id.calendar_events_list);
        // Reaching the bottom loads later dates and reaching the top loads earlier ones, but only
        // in the normal calendar view and not while eventsListScrollToIndex is moving the list.
        eventsList.setOnScrollListener(new DEProgressiveLoadScrollHandler() {
            @Override
            protected void onReachBottom() {
                if (viewType == ViewType.CALENDAR && !pauseLoad) {
                    new DECalendarLoaderNew(activity, calendarHolder).loadNextDates();
                }
            }

            @Override
            protected void onReachTop() {
                if (viewType == ViewType.CALENDAR && !pauseLoad) {
                    new DECalendarLoaderNew(activity, calendarHolder).loadPreviousDates();
                }
            }
        });

        eventsList.setAdapter(eventsAdapter);
        GridView gridView = (GridView) findViewById(R.id.gridViewCalendar);
        calendarAdapter = new DECalendarAdapterNew(this);
        gridView.setAdapter(calendarAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                calendarAdapter.selectDayByPosition(position);
            }
        });

        calendarAdapter.setDateChangeListener(new DECalendarAdapterNew.DEDateChangeListener() {
            @Override
            public void onCurrentDateChanged(DEDate date) {
                // Scroll to index instead of clearing all
                int listIndex = getListIndexForDate(date);
                // A non-negative index means the date's day or week is already loaded, so the list
                // scrolls there over 100 ms. Otherwise the list is cleared, rebuilt and loaded
                // around the chosen date instead.
                if (listIndex >= 0) {
                    eventsList.smoothScrollToPositionFromTop(listIndex, 0, 100);
                } else {
                    calendarHolder.getCalendarWeeks().clear();
                    calendarHolder.buildCalendarList();
                    DECalendarLoaderNew calendarLoader = new DECalendarLoaderNew(activity, calendarHolder);
                    calendarLoader.loadReferenceDate(date);
                    eventsAdapter.notifyDataSetChanged();
                }
                // The date grid closes after a day is picked, whether or not a reload was needed.
                calendarBar.setVisibility(View.GONE);
            }

            @Override
            public void onDisplayDateChanged(DEDate date) {
                // The month header follows the month shown in the grid and is formatted with
                // dateTemplate as the full month name and year.
                currentMonth.setText(DateFormat.format(dateTemplate, date.toCalendar().getTime()));
                // Scroll to index instead of clearing all
                int listIndex = getMonthIndexForDate(date);
                // Makes the same scroll-or-reload choice as onCurrentDateChanged, but matches
                // against month header items rather than days or weeks.
                if (listIndex >= 0) {
                    eventsList.smoothScrollToPositionFromTop(listIndex, 0, 100);
                } else {
                    calendarHolder.getCalendarWeeks().clear();
                    calendarHolder.buildCalendarList();
                    DECalendarLoaderNew calendarLoader = new DECalendarLoaderNew(activity, calendarHolder);
                    calendarLoader.loadReferenceDate(date);
                    eventsAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Applies the asset font to the month header and the arrow buttons. It must run after
     * initCalendarList, because the initial header text reads calendarAdapter's current date.
     */
    private void initCalendarBar() {
        String fontName = getString(R.string.font_book);
        Typeface customTypeface = Typeface.createFromAsset(getAssets(), fontName);
        Button nextMonth = (Button) findViewById(R.id.nextMonth);
        nextMonth.setTypeface(customTypeface);
        nextMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarAdapter.nextMonth();
            }
        });

        Button prevMonth = (Button) findViewById(R.id.prevMonth);
        prevMonth.setTypeface(customTypeface);
        prevMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarAdapter.prevMonth();
            }
        });
        currentMonth = (TextView) findViewById(R.id.currentMonth);
        currentMonth.setTypeface(customTypeface);
        currentMonth.setText(DateFormat.format(dateTemplate, calendarAdapter.getCurrentDate().toCalendar().getTime()));
    }

    /**
     * Sets up the search field, its date range and the bar that shows an active search term. It
     * also assigns calendarBar and searchBar, which both toggles depend on.
     */
    private void initSearchBar() {
        final Activity activity = this;
        searchButton = findViewById(R.id.de_search_button);
        searchTermDisplay = findViewById(R.id.search_term_display);
        searchCancelBar = findViewById(R.id.cancel_search_bar);
        searchButton.setSearchListener(new DESearchButton.SearchListener() {
            @Override
            public void onCancelSearch() {
                DECalendarViewNew.this.hideSearchBar();
            }
            @Override
            public void onSearch(String query) {
                DECalendarLoaderNew calendarLoaderNew = new DECalendarLoaderNew(activity, calendarHolder);
                calendarLoaderNew.search(query, dateFromButton.getDate(), dateToButton.getDate());
                searchTermDisplay.setText(query);
                searchCancelBar.setVisibility(View.VISIBLE);
                viewType = ViewType.SEARCH_RESULTS;
                hideSearchBar();
            }
        });
        dateFromButton = (DEDateSelectButton)findViewById(R.id.date_from);
        // The default range runs from month index 0, day 1 of the current year to month index 11,
        // day 31 of the next year; for a current year Y it spans Y's month 0 day 1 through Y+1's
        // month 11 day 31.
        DEDate date = new DEDate();
        date.setMonth(0);
        date.setDay(1);
        dateFromButton.setDate(date);
        dateToButton = (DEDateSelectButton)findViewById(R.id.date_to);
        DEDate date2 = new DEDate();
        date2.setMonth(11);
        date2.setDay(31);
        // The year is raised after the month and day are set, so only the end date moves to the
        // following year.
        date2.setYear(date2.getYear() + 1);
        dateToButton.setDate(date2);
        calendarBar = findViewById(R.id.calendar_bar);
        searchBar = findViewById(R.id.search_bar);
        // Tapping the active-search bar hides it and reopens the search bar so the query can be
        // changed.
        searchCancelBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchCancelBar.setVisibility(View.GONE);
                searchBar.setVisibility(View.VISIBLE);
            }
        });
        ImageView cancelImage = findViewById(R.id.search_cancel_image);
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving search restores the calendar view and reloads around today. doCallLoader
                // clears and rebuilds the list again, so the clear here only empties the visible
                // list at once.
                viewType = ViewType.CALENDAR;
                searchButton.hideSearchField();
                searchCancelBar.setVisibility(View.GONE);
                calendarHolder.getCalendarWeeks().clear();
                calendarHolder.buildCalendarList();
                eventsAdapter.notifyDataSetChanged();
                doCallLoader();
            }
        });
        searchBar.setVisibility(View.GONE);

    }


    @SuppressWarnings("deprecation")
    private void getScreenSize() {
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        float density  = getResources().getDisplayMetrics().density;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            measuredWidth = Math.round(size.x/density);
            measuredHeight = Math.round(size.y/density);
        } else {
            measuredWidth = display.getWidth();
            measuredHeight = display.getHeight();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DEFileManager receives this context before any loader or image code runs.
        DEFileManager.setContext(this);
        setContentView(R.layout.view_calendar_new);
        getScreenSize();
        autoRefreshFilters = measuredWidth >= 700;
        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
        initCalendarList();
        initCalendarBar();
        initSearchBar();
        doCallLoader();
        DEMessagingService.currentReceiver = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        DEMessagingService.currentReceiver = this;
    }

    /**
     * Once this screen is left, pushes are shown as system notifications again.
     */
    @Override
    protected void onPause() {
        if (DEMessagingService.currentReceiver == this) {
            DEMessagingService.currentReceiver = null;
        }
        super.onPause();
    }

    @Override
    public void onServiceStart(DEServiceCaller service) {
    }

    /**
     * A cancelled call is handled the same way as a failed one.
     */
    @Override
    public void onServiceCancel(DEServiceCaller service) {
        onServiceError(service);
    }

    /**
     * Returns the position of the first month header item that contains the date, or -1 when that
     * month is not in the loaded list. indexOf scans the list a second time to find that position.
     */
    private int getMonthIndexForDate(DEDate date) {
        for (Object item : calendarHolder.getCalendarList()) {
            if ((item instanceof DECalendarMonth) && (((DECalendarMonth)item).isMonthOfDate(date))) {
                return calendarHolder.getCalendarList().indexOf(item);
            }
        }
        return -1;
    }

    /**
     * setSelection is posted so that it runs after the current message, which lets pending adapter
     * changes settle first. pauseLoad stays true until then, so the jump does not trigger edge
     * loads.
     */
    private void eventsListScrollToIndex(final int listIndex) {
        pauseLoad = true;
        eventsList.clearFocus();
        eventsList.post(new Runnable() {
            public void run() {
                eventsList.setSelection(listIndex);
                pauseLoad = false;
            }
        });
    }

    /**
     * Prefers an exact day item over the week that contains the date, and returns -1 when neither
     * is loaded. Days are compared by their string form, and because the loop keeps scanning, the
     * last matching day or week wins. For example, with a matching week at index 4 and a matching
     * day at index 7, the result is 7.
     */
    private int getListIndexForDate(DEDate date) {
        int dayIndex = -1;
        int weekIndex = -1;
        for (Object item : calendarHolder.getCalendarList()) {
            if (item instanceof DECalendarWeek) {
                if (((DECalendarWeek)item).contains(date)) {
                    weekIndex = calendarHolder.getCalendarList().indexOf(item);
                }
            } else if (item instanceof DECalendarDay) {
                if (((DECalendarDay)item).getDate().toString().equals(date.toString())) {
                    dayIndex = calendarHolder.getCalendarList().indexOf(item);
                }
            }
        }
        if (dayIndex >=0) {
            return dayIndex;
        } else if (weekIndex >= 0) {
            return weekIndex;
        } else {
            return -1;
        }
    }

    /**
     * Confirming runs the same service call again; the other choice leaves the screen through
     * onBackPressed.
     */
    private void showTryAgain(int id, final DEServiceCaller serviceCaller) {
        DEWindowHelper.showDialogConfirm(
            this,
            getResources().getString(id),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    serviceCaller.doExecute();
                }
            },
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    onBackPressed();
                }
            });
    }

    private void onServiceError(DEServiceCaller service) {
        if (service instanceof DECalendarLoaderNew) {
        }
    }

    @Override
    public void onServiceFinish(DEServiceCaller service) {
        // Only successful responses update the screen; any other response goes to onServiceError.
        if (service.getServiceResponse().isResponseOk()) {
            if (service instanceof DECalendarLoaderNew) {
                DECalendarLoaderNew decalendarLoader = (DECalendarLoaderNew)service;
                // The loader's holder replaces the field, so later loads and index lookups use the
                // updated list.
                calendarHolder = decalendarLoader.getCalendarHolder();
                eventsAdapter.notifyDataSetChanged();
                // After a reset or a load of earlier dates, the list jumps back to the reference
                // date, because items added above would otherwise shift the visible rows. Search
                // results start at the top, and later dates added below need no jump.
                if (((decalendarLoader.getMode() == DECalendarLoaderNew.LoadMode.RESET) ||
                        (decalendarLoader.getMode() == DECalendarLoaderNew.LoadMode.PREVIOUS))) {
                    eventsListScrollToIndex(getListIndexForDate(decalendarLoader.getReferenceDate()));
                } else if (decalendarLoader.getMode() == DECalendarLoaderNew.LoadMode.SEARCH) {
                    eventsListScrollToIndex(0);
                }
            } else if (service instanceof DEServiceCallerURLImageGet) {
                // Set image
                DEServiceCallerURLImageGet imageGet = (DEServiceCallerURLImageGet)service;
                DEImage image = imageGet.getImage();
                // Images tagged with a DECalendarDestination also get a thumbnail saved; every
                // finished image refreshes the list so that its rows can redraw.
                if (imageGet.getTag() instanceof DECalendarDestination) {
                    image.saveImageThumbnail();
                }
                eventsAdapter.notifyDataSetChanged();
            }
        } else {
            onServiceError(service);
        }
    }

}
