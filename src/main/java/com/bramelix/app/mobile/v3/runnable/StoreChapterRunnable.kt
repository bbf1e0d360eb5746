/*
 * Writes chapter rows for one manga into the database. A single chapter is added only when its id
 * is new, while a list replaces every row of that manga. run picks exactly one path: chapter wins
 * when both chapter and chapters are set, and nothing is written when both are null. Afterwards
 * the optional CustomRunnable receives a RunnableResult carrying the single chapter, which is null
 * on the list path.
 */
package com.bramelix.app.mobile.v3.runnable

import com.bramelix.app.mobile.v3.activity.BaseActivity
import com.bramelix.app.mobile.v3.bean.Chapter
import com.bramelix.app.mobile.v3.bean.RunnableResult
import com.bramelix.app.mobile.v3.dao.BramelixDatabase
import com.bramelix.app.mobile.v3.model.ChapterModel

class StoreChapterRunnable(
    stage:String,
    var database:BramelixDatabase,
    var chapter:Chapter? = null,
    var chapters: List<Chapter>? = null,
    var mangaId:Long,
    var runnable: CustomRunnable? = null
): DatabaseRunnable(stage) {

    /**
     * This constructor does not keep the activity and passes a null runnable, so no callback
     * follows the write.
     */
    constructor(
        stage:String,
        database:BramelixDatabase,
        chapter:Chapter?,
        chapters: List<Chapter>?,
        mangaId:Long,
        activity: BaseActivity
    ) : this(stage, database, chapter, chapters, mangaId, null)

    /**
     * Inserts a chapter into the chapter table unless a row with its id exists.
     */
    fun insertChapter(ch:Chapter){
        // The existence check and the insert are separate DAO calls with nothing between them that
        // locks the table.
        val dao = database.chapterDao()
        if(dao.findById(ch.chapter_id.toString()) == null){
            dao.insert(
                ChapterModel(
                    id = null,
                    chapterId = ch.chapter_id,
                    mangaId = mangaId,
                    chapterNumber = ch.chapter_number,
                    title = ch.title
                )
            )
        }
    }

    /**
     * Saves the chapters list into the chapter table.
     */
    fun insertChapters(chapters: List<Chapter>){
        // id = null on each model leaves the row key to the database.
        var chapterDatas = arrayListOf<ChapterModel>()
        for(chapter in chapters){
            chapterDatas.add(
                ChapterModel(
                    id = null,
                    chapterId = chapter.chapter_id,
                    mangaId = mangaId,
                    chapterNumber = chapter.chapter_number,
                    title = chapter.title
                )
            )
        }
        val dao = database.chapterDao()
        // Deleting first makes the list a full replacement. For example, stored chapters 1 to 5
        // followed by a list of 1 to 3 leaves only 1 to 3.
        dao.deleteByMangaId(mangaId)
        dao.insertAll(chapterDatas)
    }

    override fun run() {
        if(chapter != null){
            insertChapter(chapter!!)
        }else if(chapters != null){
            insertChapters(chapters!!)
        }

        // The callback runs whether or not anything was inserted.
        if(runnable != null){
            val result = RunnableResult(stage)
            result.chapter = chapter
            runnable!!.execute(result)
        }
    }
}
