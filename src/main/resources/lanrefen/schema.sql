-- Tables of DatabaseLogSaver and DatabaseMemoryHandler, for an empty table prefix.
CREATE TABLE IF NOT EXISTS message_log (
	id INT AUTO_INCREMENT PRIMARY KEY,
	user_account VARCHAR(255) NOT NULL,
	user_message TEXT NOT NULL,
	bot_answer TEXT NOT NULL,
	date DATETIME NOT NULL
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS memory_item (
	id INT AUTO_INCREMENT PRIMARY KEY,
	user_account VARCHAR(255) NOT NULL,
	item_name VARCHAR(255) NOT NULL,
	item_value TEXT NOT NULL
) DEFAULT CHARSET=utf8mb4;
