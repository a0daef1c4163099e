/*
 * Debug endpoint profile. It reports isDebug true and uses its own database archive name. It maps
 * the HTTPS format hooks to the plain-http patterns as well, so both scheme choices give http. The
 * album upload host pairs the master domain with the ABLUM_UPLOAD port instead of the file service
 * port.
 */
package com.evlenor.ecloud.http.profile;

public class DebugProfile extends IProfile {
    public static final String MASTER_DOMAIN    = "chat-test.example";
    public static final String MASTER_IP        = "chat-test.example";
    public static final String MASTER_PORT      = "9002";
    public static final String FILE_SERVICE_PORT= "8086";
    public static final String ABLUM_UPLOAD     = "8086";
    public static final String CIRCLE_FILE_UPLOAD = "8091";

    @Override
    public boolean isDebug() {
        return true;
    }

    @Override
    public String getMasterDomain() {
        return MASTER_DOMAIN;
    }

    @Override
    public String getMasterIP() {
        return MASTER_IP;
    }

    @Override
    public String getMasterPort() {
        return MASTER_PORT;
    }

    @Override
    public String getFileServicePort() {
        return FILE_SERVICE_PORT;
    }

    @Override
    public String getUploadCircleFilePort() {
        return CIRCLE_FILE_UPLOAD;
    }

    @Override
    public String getDBName() {
        return "contactdb_android18.zip";
    }

    @Override
    protected String getHttpsPortFormat() {
        // Returns the http host-and-port pattern even though the hook is the HTTPS one.
        return HTTP_PORT;
    }

    @Override
    protected String getHttpPortFormat() {
        return HTTP_PORT;
    }

    @Override
    public String getAlbumUploadHost() {
        // Example: domain d gives "d:8086", with no scheme, for the album upload URL to wrap.
        return String.format(IP_PORT, getMasterDomain(), ABLUM_UPLOAD);
    }

    @Override
    protected String getHttpsFormat() {
        return HTTP;
    }

    @Override
    protected String getHttpFormat() {
        return HTTP;
    }

    @Override
    public String getAlbumUploadUrl() {
        return String.format(getHttpFormat(), getAlbumUploadHost()+getAlbumUploadPost());
    }
}
