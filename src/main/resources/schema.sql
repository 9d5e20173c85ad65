-- Tables that the DAOs read and write, under the names that callers give the DAOs' table-name setters (see README).

CREATE TABLE IF NOT EXISTS libraryPublisherLog (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  USERID BIGINT NOT NULL,
  ENTITYID VARCHAR(255) NOT NULL,
  LUNACOLLECTIONID VARCHAR(255) NOT NULL,
  CREATIONTIME VARCHAR(64),
  MODIFIEDTIME VARCHAR(64),
  MODIFIEDTIMESTAMP DATETIME NULL,
  STATUS VARCHAR(32),
  ACTION VARCHAR(32),
  TOTALRETRY INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS ccMediaBatches (
  batchId BIGINT NOT NULL PRIMARY KEY,
  institutionId VARCHAR(255) NOT NULL,
  collectionId INT NOT NULL,
  uniqueCollectionId INT NOT NULL
);

CREATE TABLE IF NOT EXISTS ccMediaBatchElements (
  batchElementId BIGINT NOT NULL,
  batchId BIGINT NOT NULL,
  elementStatus INT,
  srcFilePath VARCHAR(1024),
  srcFilename VARCHAR(255),
  parentElementId INT,
  destMediaId BIGINT,
  objectKeyFieldId BIGINT,
  objectKey VARCHAR(255),
  processedTimeStamp VARCHAR(64),
  lastPublishedTimeStamp VARCHAR(64),
  elementType VARCHAR(16),
  crc32c VARCHAR(16),
  gglCloudStatus SMALLINT,
  gglCloudUploadTimeStamp VARCHAR(64),
  lastCrcCheckTimestamp VARCHAR(64),
  PRIMARY KEY (batchId, batchElementId)
);

CREATE TABLE IF NOT EXISTS imageFiles (
  imageId BIGINT NOT NULL PRIMARY KEY,
  institutionId VARCHAR(255) NOT NULL,
  collectionId INT NOT NULL,
  uniqueCollectionId INT NOT NULL,
  mediaType INT
);
