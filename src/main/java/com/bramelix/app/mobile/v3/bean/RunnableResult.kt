/*
 * Holds what one background step hands back: a required stage label and whichever optional
 * payloads apply, such as a server response, model lists, a stream, a counter, a timeout flag or a
 * retry count. Each narrow constructor sets one payload and nulls the rest. The full constructor
 * assigns all twelve fields from same-named arguments.
 */
package com.bramelix.app.mobile.v3.bean

import com.bramelix.app.mobile.v3.bean.response.BaseResponse
import com.bramelix.app.mobile.v3.model.ChapterModel
import com.bramelix.app.mobile.v3.model.MangaModel
import com.bramelix.app.mobile.v3.model.PageModel
import java.io.InputStream

class RunnableResult {
    var stage:String
    var resp: BaseResponse?
    var apiStorage: ApiStorage?
    var mangas:List<MangaModel>?
    var chapters:List<ChapterModel>?
    var pages: List<PageModel>?
    var chapter: Chapter?
    var mangaModel: MangaModel?
    var inputStream: InputStream? = null
    /**
     * Like inputStream, this starts null, so constructors that skip it still leave it null; only
     * the full constructor sets counter.
     */
    var counter:Int? = null
    var isTimeout: Boolean? = null
    var retry:Int? = null

    /**
     * Only the reference to the stream is stored; nothing in this class reads or closes it.
     */
    constructor(stage:String, inputStream: InputStream?) {
        this.stage = stage
        this.resp = null
        this.apiStorage = null
        this.chapter = null
        this.mangas = null
        this.chapters = null
        this.pages  = null
        this.inputStream = inputStream
        this.isTimeout = null
        this.mangaModel = null
        this.retry = null
    }
    constructor(stage:String, mangaModel: MangaModel?) {
        this.stage = stage
        this.resp = null
        this.apiStorage = null
        this.mangas = null
        this.chapters = null
        this.pages  = null
        this.chapter = null
        this.isTimeout = null
        this.mangaModel = mangaModel
        this.retry = null
    }
    /**
     * Wraps a server response; every other payload field stays null.
     */
    constructor(stage:String, resp: BaseResponse?) {
        this.stage = stage
        this.resp = resp
        this.mangas = null
        this.chapter = null
        this.apiStorage = null
        this.chapters = null
        this.pages  = null
        this.isTimeout = null
        this.mangaModel = null
        this.retry = null
    }

    /**
     * The only constructor that sets counter, and one of two that set inputStream.
     */
    constructor(
        stage: String,
        resp: BaseResponse?,
        chapter: Chapter?,
        mangas: List<MangaModel>?,
        chapters: List<ChapterModel>?,
        pages: List<PageModel>?,
        apiStorage: ApiStorage?,
        inputStream: InputStream?,
        mangaModel: MangaModel?,
        counter: Int?,
        isTimeout: Boolean?,
        retry:Int?
    ) {
        this.stage = stage
        this.resp = resp
        this.mangas = mangas
        this.chapter = chapter
        this.apiStorage = apiStorage
        this.chapters = chapters
        this.pages = pages
        this.mangaModel = mangaModel
        this.counter = counter
        this.inputStream = inputStream
        this.isTimeout = isTimeout
        this.retry = retry
    }

    /**
     * Carries only the stage; every payload field is null.
     */
    constructor(stage:String ) {
        this.stage = stage
        this.resp = null
        this.chapter = null
        this.mangas = null
        this.chapters = null
        this.pages  = null
        this.apiStorage = null
        this.inputStream = null
        this.isTimeout = null
        this.mangaModel = null
        this.retry = null
    }

}
