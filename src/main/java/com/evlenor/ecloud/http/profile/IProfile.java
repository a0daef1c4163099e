/*
 * Base profile that turns a domain, ports and path constants into service URLs. Subclasses supply
 * the domain, IP and ports, and the protected format hooks choose the scheme pattern. Each URL
 * builder fills either the host-and-port pattern from getHttpPortFormat or the single-value
 * pattern from getHttpFormat. It then appends fixed path segments. Subclasses change the results
 * by overriding those hooks or the port getters.
 */
package com.evlenor.ecloud.http.profile;

public abstract class IProfile {
    public static final String DB_URL           = "/download/";
    public static final String DB_NAME          = "contactdb_android.zip";

    public static final String FILE_SERVICE     = "/FilesService";
    public static final String FILE_DOWNLOAD    = "/download";
    public static final String FILE_UPLOAD      = "";
    public static final String IMG_UPLOAD       = "/image/upload";
    public static final String IMG_DOWNLOAD     = "/download";
    public static final String ALBUM_UPLOAD     = "/headupload";
    public static final String ALBUM_DOWNLOAD   = "/headdown";
    public static final String DBFILE = "/download/";
    public static final String UPLOAD = "/upload";


    /**
     * The port patterns take the host and then the port. The host-only patterns take one value,
     * which may already hold a port, as in getAlbumUploadUrl.
     */
    public static final String HTTP_PORT		= "http://%s:%s";
    public static final String HTTPS_PORT		= "https://%s:%s";
    public static final String HTTP		        = "http://%s";
    public static final String HTTPS		    = "https://%s";

    public static final String IP_PORT          = "%s:%s";

    /**
     * Defaults to true; both profiles shown override it.
     */
    public boolean isDebug(){
        return true;
    }


    /**
     * 获取主机的域名地址
     */
    public abstract String getMasterDomain();

    /**
     * 获取主机的ip地址
     */
    public abstract String getMasterIP();
    
    /**
     * 获取主机的端口号
     */
    public abstract String getMasterPort();
    
    /**
     * 获取文件上传服务的端口
     */
    public abstract String getFileServicePort();
    /**
     * 获取朋友圈文件上传的端口
     */
    public abstract String getUploadCircleFilePort();

    protected String getHttpPortFormat(){
        return HTTP_PORT;
    }

    protected String getHttpsPortFormat() {
        return HTTPS_PORT;
    }

    protected String getHttpFormat() {
        return HTTP;
    }

    protected String getHttpsFormat(){
        return HTTPS;
    }

    /**
     * 文件上传的url，附件上传
     */
    public String getFileUploadUrl(){
        return String.format(getHttpPortFormat(), getMasterDomain(), getFileServicePort()) + FILE_SERVICE + FILE_UPLOAD;
    }

    /**
     * 文件下载的url
     */
    public String getFileDownloadUrl(){
        return String.format(getHttpPortFormat(), getMasterDomain(), getFileServicePort()) + FILE_SERVICE + FILE_DOWNLOAD;
    }

    /**
     * 图片上传的url 图片上传
     */
    public String getImageUploadUrl(){
        // Unlike the other file and image URLs, this one has no /FilesService segment.
        return String.format(getHttpPortFormat(), getMasterDomain(), getFileServicePort()) + IMG_UPLOAD;
    }

    /**
     * 图片下载的url 下载缩略图，查看大图，查看原始图，查看原始文件
     */
    public String getImageDownloadUrl(){
        // Gives the same string as getFileDownloadUrl, because IMG_DOWNLOAD and FILE_DOWNLOAD are
        // both /download.
        return String.format(getHttpPortFormat(), getMasterDomain(), getFileServicePort()) + FILE_SERVICE + IMG_DOWNLOAD;
    }

    /**
     * 获取联系人数据库url
     */
    public String getDBUrl(){
        // The result ends with "/download/", trailing slash included, and has no /FilesService
        // segment.
        return String.format(getHttpPortFormat(), getMasterDomain(), getFileServicePort()) + DBFILE;
    }
    
    /**
     * 获取联系人数据库名称
     */
    public String getDBName(){
        return DB_NAME;
    }

    /**
     * 获取上传的主机
     */
    public String getUploadHost(){
        // Returns the bare domain, with no scheme or port.
        return getMasterDomain();
    }

    /**
     * 获取上传的url
     */
    public String getFileUploadPost(){
        // Evaluates to /FilesService, since FILE_UPLOAD is empty.
        return FILE_SERVICE + FILE_UPLOAD;
    }

    /**
     * 获取上传图片url
     */
    public String getImageUploadPost(){
        return FILE_SERVICE;
    }
    
    public String getAlbumUploadHost(){
        // Yields "domain:port" with no scheme; getAlbumUploadUrl wraps it with the http pattern.
        return String.format(IP_PORT, getMasterDomain(), getFileServicePort());        
    }
    
    public String getAlbumUploadPost(){
        return FILE_SERVICE + ALBUM_UPLOAD;
    }
    public String getAlbumUploadUrl() {
        return String.format(getHttpFormat(), getAlbumUploadHost() + getAlbumUploadPost());
    }

    public String getAlbumDownloadUrl() {
        return getFileServiceUrl() + ALBUM_DOWNLOAD;
    }


    private String getFileServiceUrl(){
        return String.format(getHttpPortFormat(), getMasterDomain(), getFileServicePort()) + FILE_SERVICE;
    }
    
    /**
     * 获取上传朋友圈的url
     */
    public String getUploadCircleFileUrl(){
        return String.format(getHttpPortFormat(), getMasterDomain(), getUploadCircleFilePort())+UPLOAD;
    }

}
