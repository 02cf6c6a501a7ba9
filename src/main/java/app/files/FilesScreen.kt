/*
 * Shows a unit's video files in one list inside a Conductor controller, built only from its
 * arguments Bundle so it can be recreated. The secondary constructor flattens the files into their
 * items and keeps a single time zone id and raw offset. readFiles groups the items again by event
 * time when the controller is built. The view sets the unit's name as the toolbar title and fills
 * a NotificationsAdapter with the rebuilt files.
 */
package app.files

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.binding.FilesBinding
import app.videofiles.NotificationsAdapter
import com.bluelinelabs.conductor.Controller
import model.Unit
import model.VideoFile
import model.VideoFilesModel
import app.ui.common.ItemClickListener
import java.util.SimpleTimeZone

/**
 * The unit's video files as one list (the ones the files page was showing); the unit's name is
 * the title.
 */
class FilesScreen(args: Bundle) : Controller(args) {

    /**
     * Null when the Bundle has no unit or holds a parcelable of another type.
     */
    private val unit: Unit? = args.getParcelable<Parcelable>(KEY_UNIT) as? Unit
    private val files: List<VideoFile> = readFiles(args)

    constructor(unit: Unit?, files: List<VideoFile>) : this(Bundle().apply {
        putParcelable(KEY_UNIT, unit)
        // Each VideoFile's items are stored as one flat list, and the grouping is lost until
        // readFiles rebuilds it.
        putParcelableArrayList(KEY_FILES, ArrayList(files.flatMap { it.items }))
        // Only the first file's zone is kept, so every rebuilt file shares it; an empty list
        // stores no zone.
        putString(KEY_TIME_ZONE, files.firstOrNull()?.timeZone?.id)
        putInt(KEY_TIME_ZONE_OFFSET, files.firstOrNull()?.timeZone?.rawOffset ?: 0)
    })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val binding = FilesBinding.inflate(inflater, container, false)
        binding.toolbar.title = unit?.name
        binding.toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        // Clicks on a file do nothing on this screen.
        val adapter = NotificationsAdapter(binding.filesRecycler, object : ItemClickListener<VideoFile> {
            override fun onItemClick(item: VideoFile, v: View, position: Int) {}
        })
        binding.filesRecycler.layoutManager = LinearLayoutManager(binding.root.context)
        binding.filesRecycler.adapter = adapter
        adapter.setItems(files)
        return binding.root
    }

    companion object {
        private const val KEY_UNIT = "FilesScreen.unit"
        private const val KEY_FILES = "FilesScreen.files"
        private const val KEY_TIME_ZONE = "FilesScreen.timeZone"
        private const val KEY_TIME_ZONE_OFFSET = "FilesScreen.timeZoneOffset"

        /** The files travel one by one and are grouped again by their event time. */
        private fun readFiles(args: Bundle): List<VideoFile> {
            // With no stored zone id the rebuilt files get a null zone. Otherwise the zone carries
            // the id and raw offset only.
            val zone = args.getString(KEY_TIME_ZONE)?.let { SimpleTimeZone(args.getInt(KEY_TIME_ZONE_OFFSET), it) }
            val items = args.getParcelableArrayList<VideoFilesModel>(KEY_FILES) ?: arrayListOf()
            // Items with times t1, t1 and t2 give two files, the first with two items, in the
            // order each time first appears. Date and name come from the first item of each group.
            return items.groupBy { it.time }.map { (time, group) ->
                VideoFile(group.toMutableList(), group.first().date, time, group.first().name, zone)
            }
        }
    }
}
