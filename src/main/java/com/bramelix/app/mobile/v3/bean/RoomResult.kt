/*
 * Carries the outcome of one step as a single object: a required stage string plus optional manga,
 * chapter, list, next-id and counter fields. Each constructor fills only the fields it takes and
 * leaves every other nullable field null. A reader should branch on stage and expect null for
 * anything the chosen constructor did not receive.
 */
package com.bramelix.app.mobile.v3.bean

import com.bramelix.app.mobile.v3.model.ChapterModel
import com.bramelix.app.mobile.v3.model.MangaModel
import com.bramelix.app.mobile.v3.model.PageModel

class RoomResult {

    var chapter: ChapterModel?
    var manga: MangaModel?
    var stage:String
    var mangas:List<MangaModel>?
    var pages: List<PageModel>?
    var chapters: List<ChapterModel>?
    var nextChapterId:Long? = null
    var counter:Int? = null

    /**
     * Takes manga and lists but still sets chapter to null; counter keeps its null initializer.
     */
    constructor(stage:String, manga: MangaModel?, mangas:List<MangaModel>?, chapters: List<ChapterModel>?, pages:List<PageModel>?, nextChapterId: Long?){
        this.stage = stage
        this.manga = manga
        this.mangas = mangas
        this.chapters = chapters
        this.pages = pages
        this.nextChapterId = nextChapterId
        this.chapter = null
    }

    constructor(stage:String){
        this.stage = stage
        this.manga = null
        this.mangas = null
        this.chapters = null
        this.pages = null
        this.chapter = null
    }
    constructor(stage:String, mangas:List<MangaModel>?){
        this.stage = stage
        this.manga = null
        this.mangas = mangas
        this.chapters = null
        this.pages = null
        this.chapter = null
    }

    constructor(stage:String, manga: MangaModel?, chapters: List<ChapterModel>?){
        this.stage = stage
        this.manga = manga
        this.mangas = null
        this.chapters = chapters
        this.pages = null
        this.chapter = null
    }

    /**
     * The only constructor that fills chapter and counter, so use it when a result needs every
     * field.
     */
    constructor(stage: String,
                manga: MangaModel?,
                chapter: ChapterModel?,
                mangas: List<MangaModel>?,
                chapters: List<ChapterModel>?,
                pages: List<PageModel>?,
                nextChapterId: Long?,
                counter: Int?){
        this.stage = stage
        this.manga = manga
        this.chapter = chapter
        this.mangas = mangas
        this.chapters = chapters
        this.pages = pages
        this.nextChapterId = nextChapterId
        this.counter = counter
    }
}
