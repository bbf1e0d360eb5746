/*
 * Holds the app's shared key names, endpoint path templates, numeric limits, date patterns and
 * tags in one Kotlin singleton, plus a thread pool and nullable slots for download runnables and a
 * refresh Handler. Every member is a var, so any caller can reassign a value and all other readers
 * see the change, since there is a single instance per process. The endpoint templates carry %s
 * placeholders that callers fill in positional order, and the request-stage, runnable and fragment
 * strings act as tags. The object slots stay null until some caller assigns them.
 */
package com.bramelix.app.mobile.v3.util

import android.os.Handler
import com.bramelix.app.mobile.v3.runnable.DownloadStatusRunnable
import com.bramelix.app.mobile.v3.runnable.MangaDownloaderNoUiRunnable
import java.util.HashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * A Kotlin object is initialised on first access to any member, which is also when the thread pool
 * below is created.
 */
object Constant {
    /**
     * These are key names, not values; changing one renames the key but leaves any stored value or
     * default untouched.
     */
    var PARAM_API_URL : String = "api_url"
    var PARAM_CONNECT_TIMEOUT : String = "connect_timeout"
    var PARAM_READ_TIMEOUT : String = "read_timeout"
    var PARAM_WRITE_TIMEOUT : String = "write_timeout"
    var PARAM_STORAGE_PATH : String = "storage_path"
    var PARAM_FIREBASE_ENABLE_ADS : String = "enable_ads"

    var PARAM_LOGIN_SESSION : String = "loginSession"
    var PARAM_USER_LOGIN : String = "userLogin"
    var PARAM_USER_SUBSCRIPTION : String = "userSubscription"
    var PARAM_GUEST_CODE : String = "guestCode"
    var PARAM_AVATAR : String = "userAvatar"

    var PARAM_MANGA_PAGE_HISTORY : String = "mangaPageHistory"
    var PARAM_MANGA_ID : String = "mangaId"
    var PARAM_GENRE_ID : String = "categoryId"
    var PARAM_CHAPTER_ID : String = "chapterId"
    var PARAM_PAGE_NUMBER : String = "pageNumber"
    var PARAM_KEYWORD : String = "keyword"
    var PARAM_COMPLETION : String = "completion"
    var PARAM_GENRE : String = "genre"
    var PARAM_PREMIUM_ID : String = "premiumId"
    var PARAM_AMOUNT : String = "amount"
    var PARAM_DOWNLOADED : String = "downloaded"
    var PARAM_ACTION : String = "action"
    var PARAM_PAYMENT_METHOD : String = "method"
    var PARAM_PAYMENT_CHANNEL : String = "channel"
    /**
     * Unlike the camelCase keys above, these three use their own constant names as values; they
     * must stay distinct from one another wherever they share one bundle or map.
     */
    var PARAM_URL_UPDATE : String = "PARAM_URL_UPDATE"
    var PARAM_MANGA_JSON : String = "PARAM_MANGA_JSON"
    var PARAM_ATTACHMENT_PICTURE : String = "PARAM_ATTACHMENT_PICTURE"
    /**
     * Java date pattern letters: MMM gives the locale's abbreviated month name, MM and dd are
     * zero-padded numbers, and HH is the 24-hour clock.
     */
    var DATE_FORMAT_VIEW : String = "dd MMM yyyy"
    var DATE_FORMAT_INPUT : String = "dd-MM-yyyy"
    /**
     * Fields run largest first in yyyy-MM-dd, so strings in this form sort in date order as plain
     * text.
     */
    var DATE_FORMAT_SYSTEM : String = "yyyy-MM-dd"
    var DATETIME_FORMAT_SYSTEM : String = "yyyy-MM-dd HH:mm:ss"

    var PREF_MODE : Int = 0
    var PREF_SETTINGS : String = "settings"
    var PREF_SESSION : String = "session"

    /**
     * Shared map from String keys to nullable String values; a key can be present with a null
     * value, so containsKey and a non-null get answer different questions.
     */
    var MAP_DOWNLOAD : MutableMap<String, String?> = HashMap()

    var DATABASE_NAME : String = "bramelix_datasource"

    /* Settings */
    var PARAM_ADULT_FILTER : String = "ADULT_FILTER"
    var PARAM_DISABLE_ADS : String = "DISABLE_ADS"
    var PARAM_AUTO_DOWNLOAD : String = "AUTO_DOWNLOAD"
    var PARAM_THEME : String = "THEME"

    /**
     * Boolean and String defaults: the adult filter flag starts true, the ads and auto-download
     * flags start false, and the theme string is "AUTO".
     */
    var DEFAULT_ADULT_FILTER : Boolean = true
    var DEFAULT_DISABLE_ADS : Boolean = false
    var DEFAULT_AUTO_DOWNLOAD : Boolean = false
    var DEFAULT_THEME : String = "AUTO"
    var DEFAULT_STORAGE_PATH : String = ""

    /**
     * A Long, so it fits APIs that take delays as Long; the time unit is set by whoever consumes
     * it.
     */
    var DELAY_DOWNLOAD_CHAPTER : Long = 500L

    /**
     * Mutable counter starting at 0; as a field of the singleton, every caller reads and updates
     * the same value.
     */
    var COUNTER_HTTP_REQ : Int = 0
    var LIMIT_RETRY : Int = 3

    /**
     * GET_MEDIA is not a standard HTTP method name; it is a tag of this code that sits next to the
     * two real verbs.
     */
    var METHOD_POST : String = "POST"
    var METHOD_GET : String = "GET"
    var METHOD_GET_MEDIA : String = "GET_MEDIA"

    var DIR_CACHE : String = "cache"
    var DIR_MANGA : String = "manga"
    var DIR_GENRE : String = "genre"

    /**
     * Completion status is stored as the strings "1" and "0", so it must be compared as a String
     * and never as an Int.
     */
    var CONST_STATUS_COMPLETED : String = "1"
    var CONST_STATUS_ON_GOING : String = "0"

    var CONST_SEPARATOR_COMMA : String = ","
    var CONST_COVER : String = "cover"
    var CONST_PAGE : String = "page"

    /**
     * Extensions are stored without a leading dot, so joining needs one added, e.g. "cover" plus
     * "." plus "jpg" gives "cover.jpg".
     */
    var CONST_EXT_JPG : String = "jpg"
    var CONST_EXT_PNG : String = "png"
    var CONST_MIME_HTML : String = "text/html"

    /**
     * A cached pool creates a thread whenever no idle one is free, reuses idle threads, ends those
     * unused for about 60 seconds, and has no upper bound on thread count. Reassigning this var
     * does not shut down the pool it replaces.
     */
    var runner : ExecutorService = Executors.newCachedThreadPool()
    var NOTIFICATION_ID : Int = 1
    var CHANNEL_ID : String = "downloadBar"
    var LIMIT_LOOP : Int = 10
    var FIRST_PAGE : Int = 1
    var MAX_SIZE : Int = 999
    var PATH_DOCUMENT : String = "document"
    var LIFETIME_DURATION : Int = 999

    var LIMIT_HTTP_REQ : Int = 15
    var DELAY_HTTP_REQ : Long = 10000L

    var DEFAULT_MANGA_PER_LINE : Int = 3
    var DEFAULT_NUM_OF_LINE_RECYCLER_ADAPTER : Int = 10
    var BUFFER_SIZE : Int = 2048
    var PAGE_RANGE : Int = 5

    /**
     * This is a charset name as a String, usable wherever names are accepted, e.g.
     * URLEncoder.encode(text, CHARSET_UTF_8).
     */
    var CHARSET_UTF_8 : String = "UTF-8"
    /**
     * The base has no trailing slash and every ENDPOINT_* path starts with "/", so plain
     * concatenation such as DEFAULT_URL + ENDPOINT_API_LOGIN yields exactly one slash at the join.
     */
    var DEFAULT_URL : String = "https://comics-app.example"
    var DEFAULT_CONNECT_TIMEOUT : Long = 30000L
    var DEFAULT_READ_TIMEOUT : Long = 30000L
    var DEFAULT_WRITE_TIMEOUT: Long = 30000L

    var RECYCLER_LOAD_DATA : Int = 10
    var RECYCLER_LOAD_MANGA_PAGE : Int = 200

    /**
     * Holds the same value as LIMIT_RETRY but is a separate field, so changing one leaves the
     * other at 3.
     */
    var MAX_RETRY_ATTEMPT : Int = 3

    /* Image file names */
    var FILENAME_CAMERA : String = "camera.jpg"
    var FILENAME_ALBUM : String = "album.jpg"

    /* ENDPOINT */
    var ENDPOINT_API_REGISTER : String = "/api/register"
    var ENDPOINT_API_LOGIN : String = "/api/login"
    var ENDPOINT_API_FORGOT_REQUEST : String = "/api/forgot/request"
    var ENDPOINT_API_FORGOT_OTP : String = "/api/forgot/submitOtp"
    var ENDPOINT_API_FORGOT_RESET : String = "/api/forgot/reset"
    var ENDPOINT_API_GET_SESSION : String = "/api/session"
    var ENDPOINT_API_LOGOUT : String = "/api/logout"
    var ENDPOINT_API_GET_PROFILE_PICTURE : String = "/api/profile/picture"
    var ENDPOINT_API_UPDATE_PROFILE : String = "/api/profile/update"
    var ENDPOINT_API_UPDATE_PROFILE_PICTURE : String = "/api/profile/picture/update"
    var ENDPOINT_API_REMOVE_PROFILE_PICTURE : String = "/api/profile/picture/remove"
    /**
     * String.format(ENDPOINT_API_GET_TOP_MANGA_VIEW, true, 0, 10) yields
     * "/api/home/manga/top/view?adult_filter=true&start=0&size=10"; passing fewer arguments than
     * placeholders throws MissingFormatArgumentException.
     */
    var ENDPOINT_API_GET_TOP_MANGA_VIEW : String = "/api/home/manga/top/view?adult_filter=%s&start=%s&size=%s"
    var ENDPOINT_API_GET_RECENT_UPLOAD_MANGA : String = "/api/home/manga/latest?adult_filter=%s&start=%s&size=%s"
    /**
     * Four slots in the order adult_filter, id, page, size; this one is page-based, unlike the
     * start-based lists above.
     */
    var ENDPOINT_API_GET_MANGA_DETAIL : String = "/api/manga/detail?adult_filter=%s&id=%s&page=%s&size=%s"
    var ENDPOINT_API_GET_PAGES : String = "/api/page?adult_filter=%s&chapter_id=%s&start=%s&size=%s"

    /**
     * Here the order is page, size, then adult_filter last, so reusing an argument list built for
     * the adult_filter-first templates would put values in the wrong slots.
     */
    var ENDPOINT_API_GENRES : String = "/api/category?page=%s&size=%s&adult_filter=%s"
    /**
     * Here id comes first and adult_filter second, the reverse of the chapter detail template.
     */
    var ENDPOINT_API_GET_GENRE_DETAIL : String = "/api/category/detail?id=%s&adult_filter=%s"
    var ENDPOINT_API_SEARCH_MANGA_BY_GENRE : String = "/api/category/mangas?adult_filter=%s&id=%s&page=%s&size=%s"

    /**
     * Here size comes before page, the reverse of ENDPOINT_API_GET_FAVOURITES.
     */
    var ENDPOINT_API_GET_MANGA_HISTORIES : String = "/api/history?adult_filter=%s&size=%s&page=%s"
    var ENDPOINT_API_GET_MANGA_PAGE_HISTORIES : String = "/api/history/page?adult_filter=%s"
    var ENDPOINT_API_UPDATE_MANGA_PAGE_HISTORIES : String = "/api/history/update"

    var ENDPOINT_API_ADD_FAVOURITE : String = "/api/manga/bookmark"
    var ENDPOINT_API_REMOVE_FAVOURITE : String = "/api/manga/bookmark/remove"
    var ENDPOINT_API_GET_FAVOURITES : String = "/api/favourite?adult_filter=%s&page=%s&size=%s"

    /**
     * This shares the page, size, adult_filter order of ENDPOINT_API_GENRES and has no slot for a
     * keyword.
     */
    var ENDPOINT_API_SEARCH_MANGA : String = "/api/search?page=%s&size=%s&adult_filter=%s"
    var ENDPOINT_API_GET_PREMIUM : String = "/api/premium"
    var ENDPOINT_API_GET_DETAIL_PREMIUM : String = "/api/premium/detail?id=%s"
    var ENDPOINT_API_PAYMENT : String = "/api/premium/payment"

    var ENDPOINT_API_REQUEST_GUEST_CODE : String = "/api/register/guest"
    var ENDPOINT_API_GUEST_LOGIN : String = "/api/login/guest"
    var ENDPOINT_API_GOOGLE_LOGIN : String = "/api/login/google"
    var ENDPOINT_API_GET_TOC : String = "/api/toc"
    var ENDPOINT_API_GET_POLICY : String = "/api/policy"
    var ENDPOINT_API_GET_CHAPTER_DETAIL: String = "/api/chapter/detail?adult_filter=%s&id=%s"
    var ENDPOINT_API_GET_CHAPTER_LIST: String = "/api/chapter?adult_filter=%s&manga_id=%s&page=%s&size=%s"
    /**
     * String.format inserts arguments as raw text, so a value containing characters such as & or =
     * changes the query unless it is encoded before formatting; the same holds for pricing_id and
     * amount below.
     */
    var ENDPOINT_API_CHECKOUT : String = "/api/payment/paypal?user_token=%s"
    var ENDPOINT_API_CANCEL_CHECKOUT : String = "/api/payment/midtrans/cancel"
    var ENDPOINT_API_INQUIRY_ORDER : String = "/api/payment/midtrans/inquiry"

    var ENDPOINT_API_MAINTENANCE : String = "/api/maintenance"
    var ENDPOINT_API_PAYMENT_METHOD_LIST : String = "/api/payment/ipaymu/paymentMethod"
    var ENDPOINT_API_PAYMENT_GET_USER_TOKEN : String = "/api/payment/paypal/token?pricing_id=%s&amount=%s"

    /* REQUEST STAGE Definition */
    var REQUEST_STAGE_REGISTER_USER : String = "REGISTER_USER"
    var REQUEST_STAGE_EMAIL_LOGIN : String = "EMAIL_LOGIN"
    var REQUEST_STAGE_FORGOT_REQUEST : String = "FORGOT_REQUEST"
    var REQUEST_STAGE_FORGOT_OTP : String = "FORGOT_OTP"
    var REQUEST_STAGE_FORGOT_RESET : String = "FORGOT_RESET"
    var REQUEST_STAGE_GET_SESSION : String = "GET_SESSION"
    var REQUEST_STAGE_LOGOUT : String = "LOGOUT"
    var REQUEST_STAGE_GET_PROFILE_PICTURE : String = "GET_PROFILE_PICTURE"
    var REQUEST_STAGE_UPDATE_PROFILE : String = "UPDATE_PROFILE"
    var REQUEST_STAGE_UPDATE_PROFILE_PICTURE : String = "UPDATE_PROFILE_PICTURE"
    var REQUEST_STAGE_REMOVE_PROFILE_PICTURE : String = "REMOVE_PROFILE_PICTURE"
    var REQUEST_STAGE_GET_TOP_MANGA_VIEW : String = "GET_TOP_MANGA_VIEW"
    var REQUEST_STAGE_GET_RECENT_UPLOAD_MANGA : String = "RECENT_UPLOAD_MANGA"
    var REQUEST_STAGE_GET_MANGA_DETAIL : String = "GET_MANGA_DETAIL"
    var REQUEST_STAGE_GET_PAGES : String = "GET_PAGES"
    var REQUEST_STAGE_GET_PAGES_TO_GET_HTTP_HEADER : String = "GET_PAGES_TO_GET_HTTP_HEADER"
    var REQUEST_STAGE_GET_PAGE_PICTURE_DIRECT : String = "GET_PAGE_PICTURE_DIRECT"
    var REQUEST_STAGE_GET_GENRE : String = "GET_GENRE"
    var REQUEST_STAGE_GET_DETAIL_GENRE : String = "GET_DETAIL_GENRE"
    var REQUEST_STAGE_SEARCH_MANGA_BY_GENRE : String = "SEARCH_MANGA_BY_GENRE"

    var REQUEST_STAGE_MANGA_HISTORY : String = "GET_MANGA_HISTORY"
    var REQUEST_STAGE_MANGA_PAGE_HISTORY : String = "GET_MANGA_PAGE_HISTORY"
    var REQUEST_STAGE_UPDATE_MANGA_PAGE_HISTORY : String = "UPDATE_MANGA_PAGE_HISTORY"

    var REQUEST_STAGE_ADD_FAVOURITE : String = "ADD_FAVOURITE"
    var REQUEST_STAGE_REMOVE_FAVOURITE : String = "REMOVE_FAVOURITE"
    var REQUEST_STAGE_GET_FAVOURITES : String = "GET_FAVOURITES"

    var REQUEST_STAGE_SEARCH_MANGA : String = "SEARCH_MANGA"
    var REQUEST_STAGE_GET_PREMIUM : String = "GET_PREMIUM"
    var REQUEST_STAGE_GET_DETAIL_PREMIUM : String = "GET_DETAIL_PREMIUM"
    var REQUEST_STAGE_PAYMENT : String = "PAYMENT"

    var REQUEST_STAGE_REQUEST_GUEST_CODE : String = "REQUEST_GUEST_CODE"
    var REQUEST_STAGE_LOGIN_GUEST : String = "LOGIN_GUEST"
    var REQUEST_STAGE_LOGIN_GOOGLE : String = "LOGIN_GOOGLE"

    var REQUEST_STAGE_GET_TOC: String = "GET_TOC"
    var REQUEST_STAGE_GET_POLICY: String = "GET_POLICY"
    var REQUEST_STAGE_GET_CHAPTER_LIST: String = "GET_CHAPTER_LIST"
    var REQUEST_STAGE_GET_CHAPTER_DETAIL: String = "GET_CHAPTER_DETAIL"
    var REQUEST_STAGE_CHECKOUT : String = "CHECKOUT"
    var REQUEST_STAGE_CANCEL_CHECKOUT : String = "CANCEL_CHECKOUT"
    var REQUEST_STAGE_INQUIRY_ORDER : String = "INQUIRY_ORDER"

    /**
     * No ENDPOINT_* field in this object pairs with these tags, and
     * REQUEST_STAGE_VALIDATE_DOWNLOADED_PAGE holds "STAGE_VALIDATE_DOWNLOADED_PAGE", with an extra
     * prefix.
     */
    var REQUEST_STAGE_GET_DOWNLOADED_MANGA : String = "GET_DOWNLOADED_MANGA"
    var REQUEST_STAGE_DELETE_DOWNLOADED_MANGA : String = "DELETE_DOWNLOADED_MANGA"
    var REQUEST_STAGE_GET_DOWNLOADED_PAGE : String = "GET_DOWNLOADED_PAGE"
    var REQUEST_STAGE_VALIDATE_DOWNLOADED_PAGE : String = "STAGE_VALIDATE_DOWNLOADED_PAGE"
    var REQUEST_STAGE_UPDATE_MANGA_HTTP_HEADER : String = "UPDATE_MANGA_HTTP_HEADER"
    var REQUEST_STAGE_GET_NEXT_CHAPTER : String = "GET_NEXT_CHAPTER"
    var REQUEST_STAGE_GET_DOWNLOADED_MANGA_DETAIL : String = "GET_DOWNLOADED_MANGA_DETAIL"
    var REQUEST_STAGE_GET_MANGA_BY_ID : String = "GET_MANGA_BY_ID"
    var REQUEST_STAGE_STORE_MANGA : String = "STORE_MANGA"
    var REQUEST_STAGE_STORE_CHAPTER : String = "STORE_CHAPTER"
    var REQUEST_STAGE_STORE_PAGE : String = "STORE_PAGE"
    var REQUEST_STAGE_GET_DOWNLOADED_CHAPTER : String = "GET_DOWNLOADED_CHAPTER"
    var REQUEST_STAGE_MAINTENANCE : String = "GET_MAINTENANCE"
    var REQUEST_STAGE_PAYMENT_METHOD_LIST : String = "PAYMENT_METHOD_LIST"
    var REQUEST_STAGE_PAYMENT_GET_USER_TOKEN : String = "GET_USER_TOKEN"

    /* Dialog Option */
    var DIALOG_OPTION_REMOVE_AVATAR : String = "REMOVE_AVATAR"

    /* Action */
    var ACTION_DOWNLOAD_MANGA : String = "DOWNLOAD_MANGA"
    var ACTION_VIEW_DOWNLOADED_PAGES : String = "ACTION_VIEW_DOWNLOADED_PAGES"

    /* Runnable Type Worker */
    var RUNNABLE_STAGE_INITIALIZING : String = "RUNNABLE_STAGE_INITIALIZING"
    var RUNNABLE_STAGE_STOPPED : String = "RUNNABLE_STAGE_STOPPED"
    var RUNNABLE_STAGE_RUNNING : String = "RUNNABLE_STAGE_RUNNING"
    var RUNNABLE_STAGE_LOADING_IMAGES : String = "RUNNABLE_STAGE_LOADING_IMAGES"
    var RUNNABLE_DOWNLOADING_PAGES : String = "RUNNABLE_DOWNLOADING_PAGES"
    var RUNNABLE_RELOAD_REMOTE_CONFIG : String = "RUNNABLE_RELOAD_REMOTE_CONFIG"
    var RUNNABLE_LOAD_INTERSTITIAL_ADS : String = "RUNNABLE_LOAD_INTERSTITIAL_ADS"
    var RUNNABLE_LOAD_BANNER_ADS : String = "RUNNABLE_LOAD_BANNER_ADS"

    var RUNNABLE_STATE_STOPPED : String = "STOPPED"
    var RUNNABLE_STATE_RUNNING : String = "RUNNING"
    var RUNNABLE_STATE_PAUSED : String = "PAUSED"

    var RUNNABLE_LOAD_PAGE_FROM_STORAGE : String = "RUNNABLE_LOAD_PAGE_FROM_STORAGE"
    var RUNNABLE_LOAD_GENRE_FROM_STORAGE : String = "RUNNABLE_LOAD_GENRE_FROM_STORAGE"
    var RUNNABLE_LOAD_IMAGE_WITH_CONTENT : String = "RUNNABLE_LOAD_IMAGE_WITH_CONTENT"

    /* Fragment Type */
    var FRAGMENT_FAVOURITE : String = "FAVOURITE"
    var FRAGMENT_CATEGORY_DETAIL : String = "CATEGORY_DETAIL"
    var FRAGMENT_HOME : String = "HOME"
    var FRAGMENT_DOWNLOAD_STATUS : String = "DOWNLOAD_STATUS"
    var FRAGMENT_SEARCH : String = "SEARCH"
    var FRAGMENT_HISTORY : String = "HISTORY"

    /* Runnable */
    var downloadStatusRunnable : DownloadStatusRunnable? = null
    var mangaDownloaderRunnable : MangaDownloaderNoUiRunnable? = null

    /* Handler */
    var refreshHandler : Handler? = null
    var refreshRunnable : Runnable? = null
}
