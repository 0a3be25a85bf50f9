-- Stand-in for the host platform (kd.bos): the tables of the platform database that the app reads.
CREATE TABLE IF NOT EXISTS t_perm_userperm (fid VARCHAR(36) PRIMARY KEY, fuserid BIGINT, forgid BIGINT, fdimtype VARCHAR(36), fisincludesuborg CHAR(1));
CREATE TABLE IF NOT EXISTS t_perm_userpermdetail (fid VARCHAR(36), fbizappid VARCHAR(36), fentitytypeid VARCHAR(100), fpermitemid VARCHAR(36));
CREATE TABLE IF NOT EXISTS t_perm_permitem (fid VARCHAR(36) PRIMARY KEY, fnumber VARCHAR(100));
CREATE TABLE IF NOT EXISTS t_meta_bizapp (fid VARCHAR(36) PRIMARY KEY, fnumber VARCHAR(100), fseq INT, fbizcloudid VARCHAR(36), ftype CHAR(1));
CREATE TABLE IF NOT EXISTS t_meta_bizcloud (fid VARCHAR(36) PRIMARY KEY, fnumber VARCHAR(100), fseq INT);
CREATE TABLE IF NOT EXISTS t_meta_appmenu (fid VARCHAR(36) PRIMARY KEY, fbizappid VARCHAR(36), fformid VARCHAR(100));
