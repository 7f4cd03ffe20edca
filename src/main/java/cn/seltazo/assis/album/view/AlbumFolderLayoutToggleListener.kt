package cn.seltazo.assis.album.view

/**
 * Told by AlbumFolderLayout each time its folder panel is shown or hidden; read
 * AlbumFolderLayout.isOpen for the new state.
 */
fun interface AlbumFolderLayoutToggleListener {
    fun onToggle()
}
