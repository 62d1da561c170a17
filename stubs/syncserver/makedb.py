# Makes the data database of the sync server stand-in: makedb.py <db> <script.sql> <user id> [<name> <value>]...
# Runs the SQL script, then adds the user and the uploaded fields as parameters.
import sqlite3
import sys

db_path, script_path, user_id = sys.argv[1:4]
fields = sys.argv[4:]
with open(script_path, encoding="utf-8") as script:
    sql = script.read()
db = sqlite3.connect(db_path)
db.executescript(sql)
db.execute("INSERT INTO SyncUser (UserId) VALUES (?)", (user_id,))
db.executemany("INSERT INTO UploadedField (Name, Value) VALUES (?, ?)", zip(fields[0::2], fields[1::2]))
db.commit()
db.close()
