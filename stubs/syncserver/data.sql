-- The report's data database, made for each download; makedb.py then adds the requesting user
-- (SyncUser) and the fields kept from that user's uploads (UploadedField).
CREATE TABLE Player (UserId TEXT PRIMARY KEY, Name TEXT NOT NULL, Points INTEGER NOT NULL);
INSERT INTO Player (UserId, Name, Points) VALUES ('{3F2504E0-4F89-11D3-9A0C-0305E82C3301}', 'Anna', 1250);
INSERT INTO Player (UserId, Name, Points) VALUES ('{7C9E6679-7425-40DE-944B-E07FC1F90AE7}', 'Boris', 980);

CREATE TABLE Achievement (Id INTEGER PRIMARY KEY, UserId TEXT NOT NULL, Title TEXT NOT NULL);
INSERT INTO Achievement (UserId, Title) VALUES ('{3F2504E0-4F89-11D3-9A0C-0305E82C3301}', 'First visit');
INSERT INTO Achievement (UserId, Title) VALUES ('{3F2504E0-4F89-11D3-9A0C-0305E82C3301}', 'Ten orders');
INSERT INTO Achievement (UserId, Title) VALUES ('{7C9E6679-7425-40DE-944B-E07FC1F90AE7}', 'First visit');

CREATE TABLE SyncUser (UserId TEXT NOT NULL);
CREATE TABLE UploadedField (Name TEXT NOT NULL, Value TEXT);
