package com.pelledor.taidiassistant.Data;

import android.Manifest;

import com.pelledor.taidiassistant.Configs;
import com.pelledor.taidiassistant.Util.LogUtil;
import com.pelledor.taidiassistant.Util.PermissionUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Helpers for reading, writing and managing files
 */

public class FileData {

    /**
     * Copies an asset to storage. If destPath is a directory (trailing "/"), the asset path is
     * appended, e.g. "/sdcard/app/" + "a.bin" gives "/sdcard/app/a.bin". Returns false if the
     * directory could not be created or the copy failed.
     */
    public static boolean copyFromAssetsToSdcard(String originPath, String destPath, boolean cover) {
        PermissionUtil.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        boolean[] _ret = ensureDirectories(destPath);

        if (_ret[1] && _ret[0]) {
            destPath += originPath;
        }

        File _to = new File(destPath);
        // With cover false, an existing destination file is kept and counts as success.
        if (!cover && _to.exists()) return true;

        if (!_ret[1]) return false;

        BufferedInputStream _inputStream = null;
        BufferedOutputStream _outputStream = null;
        try {
            _inputStream = new BufferedInputStream(Configs.APP_CONTEXT.getAssets().open(originPath));
            _outputStream = new BufferedOutputStream(new FileOutputStream(destPath));
            byte[] _buffer = new byte[5 * 1024];
            int _len;
            while ((_len = _inputStream.read(_buffer)) != -1) {
                _outputStream.write(_buffer, 0, _len);
            }
            _outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // A return inside finally overrides the try/catch result, so a close failure turns a
            // finished copy into false.
            try {
                if (_outputStream != null) {
                    _outputStream.close();
                }
                if (_inputStream != null) {
                    _inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;

    }

    /**
     * Ensure these directories (creating if not existing)
     * @param dirPath Directories to be ensured
     * @return [0] True if the given path is a directory path False if it's a file path, [1] True for success False for failure
     */
    public static boolean[] ensureDirectories(String dirPath) {
        PermissionUtil.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        boolean _result = true;
        File _file;
        // Examples: "/a/b/" gives {true, ok} and creates "/a/b/". "/a/b/c.txt" gives {false, ok}
        // and creates "/a/b". A path with no "/" or only a leading one, like "/c.txt", gives
        // {false, true} and creates nothing.
        int _filenameIndex = dirPath.lastIndexOf("/");
        boolean _isDir;
        if (_filenameIndex == dirPath.length() - 1) {
            _isDir = true;
            _file = new File(dirPath);
        } else if (_filenameIndex > 0) {
            _isDir = false;
            _file = new File(dirPath.substring(0, _filenameIndex));
        } else {
            return new boolean[] {false, true};
        }
        if (!_file.exists()) {
            _result = _file.mkdirs();
        }

        // mkdirs returns false on failure; only that case is logged.
        if (!_result) LogUtil.e("Error happens when ensuring directories!!! path: %s", dirPath);

        return new boolean[] {_isDir, _result};

    }

    /**
     * 读取文本文件
     * @param filename 文件路径
     * @return String 文件内容，出错时返回null
     */
    public static String readStringFile(String filename) {
        PermissionUtil.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

        // Lines are rejoined with "\n" and the final newline is dropped, so "\r\n" becomes "\n"
        // and a trailing newline is lost. A missing or unreadable file returns null. An empty file
        // returns "".
        String _content = null;
        File _file = new File(filename);
        if (_file.exists()) {
            try {
                Scanner _scanner = new Scanner(_file);
                StringBuilder _builder = new StringBuilder();
                while (_scanner.hasNextLine()) {
                    _builder.append(_scanner.nextLine())
                            .append("\n");
                }
                if (_builder.length() > 0) {
                    _builder.deleteCharAt(_builder.length() - 1);
                }
                _scanner.close();

                _content = _builder.toString();
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.e("读取文本文件出错：path=%s, e=%s", filename, e);
            }

        } else {
            LogUtil.e("Tries to read a not existing file");
        }
        return _content;
    }

    /**
     * Parent directories are created first. With append false the file is truncated.
     */
    public static boolean writeStringFile(String filePath, String content, boolean append) {
        PermissionUtil.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        boolean[] _ret = ensureDirectories(filePath);
        if (_ret[1]) {
            try {
                PrintWriter _writer = new PrintWriter(new FileWriter(filePath, append));
                _writer.print(content);
                _writer.flush();
                _writer.close();
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.e("写入文本文件出错：e = %s", e);
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * "/a/b.txt" gives "b.txt". "/a/", "b.txt" and "/b.txt" give null, which is logged.
     */
    public static String parseFilename(String path) {
        String _filename = null;
        int _filenameIndex = path.lastIndexOf("/");
        if (_filenameIndex > 0 && _filenameIndex < path.length() - 1) {
            _filename = path.substring(_filenameIndex + 1);
        }
        if (_filename == null) LogUtil.e("Path \"%s\" is not a file path!!!", path);
        return _filename;
    }

    /**
     * toPath is joined to entry names as plain text, so it should end with "/": "/x/out/" +
     * "a/b.txt" gives "/x/out/a/b.txt". One entry outside the target aborts the rest and returns
     * false; files already written stay.
     */
    public static boolean unzipFile(String fromPath, String toPath) {
        PermissionUtil.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        boolean _result = true;
        byte[] _buffer = new byte[3 * 1024];
        ZipInputStream _zipInputStream = null;
        try {
            _zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(fromPath)));
            ZipEntry _zipEntry;
            while ((_zipEntry = _zipInputStream.getNextEntry()) != null) {
                if (!isInsideDirectory(toPath, toPath + _zipEntry.getName())) {
                    throw new IOException("Zip entry is outside of the target directory: " + _zipEntry.getName());
                }
                if (!_zipEntry.isDirectory()) {
                    // An archive need not hold an entry for each folder, so the file's folder is
                    // made here.
                    FileData.ensureDirectories(toPath + _zipEntry.getName());
                    BufferedOutputStream _outputStream = new BufferedOutputStream(new FileOutputStream(toPath + _zipEntry.getName()));
                    try {
                        int _len;
                        while ((_len = _zipInputStream.read(_buffer)) != -1) {
                            _outputStream.write(_buffer, 0, _len);
                        }
                        _outputStream.flush();
                    } finally {
                        _outputStream.close();
                    }
                } else {
                    FileData.ensureDirectories(toPath + _zipEntry.getName());
                }
                _zipInputStream.closeEntry();
            }
            _zipInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.e("解压文件出错：from %s to %s, e = %s", fromPath, toPath, e);
            _result = false;
        } finally {
            try {
                if (_zipInputStream != null) _zipInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return _result;
    }

    /**
     * Both paths are made canonical, so "../" parts and symlinks are resolved before comparing.
     * The base is toPath up to its last "/".
     */
    private static boolean isInsideDirectory(String basePath, String targetPath) throws IOException {
        int _index = basePath.lastIndexOf("/");
        String _baseDir = new File(_index >= 0 ? basePath.substring(0, _index + 1) : "").getCanonicalPath();
        String _target = new File(targetPath).getCanonicalPath();
        // The trailing separator stops "/x/out2" from matching the base "/x/out".
        String _prefix = _baseDir.endsWith(File.separator) ? _baseDir : _baseDir + File.separator;
        return _target.equals(_baseDir) || _target.startsWith(_prefix);
    }

    public static boolean delete(String path) {
        return delete(new File(path));
    }

    /**
     * Deletes recursively. The result depends only on whether the path still exists afterwards; a
     * path that never existed counts as success.
     */
    public static boolean delete(File file) {
        PermissionUtil.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        boolean _result = true;
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] _subFiles = file.listFiles();
                for (File _subFile: _subFiles) {
                    delete(_subFile);
                }
                file.delete();
            } else {
                file.delete();
            }

            if (file.exists()) _result = false;
        }
        return _result;
    }
}
