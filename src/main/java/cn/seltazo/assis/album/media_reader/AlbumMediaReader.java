/*
 * Media reader contract: scanMediaFile adds files to a caller's bucket map and combined folder,
 * getAllMediaFile returns the finished folder list, and withFunctionBean configures the reader.
 */
package cn.seltazo.assis.album.media_reader;

import cn.seltazo.assis.album.bean.AlbumFolder;
import cn.seltazo.assis.album.bean.FunctionBean;

import java.util.List;
import java.util.Map;

public interface AlbumMediaReader {
    void scanMediaFile(Map<String, AlbumFolder> albumFolderMap, AlbumFolder allAlbumFolder);

    List<AlbumFolder> getAllMediaFile();

    /**
     * 配置Reader
     * @param functionBean FunctionBean
     */
    AlbumMediaReader withFunctionBean(FunctionBean functionBean);
}
