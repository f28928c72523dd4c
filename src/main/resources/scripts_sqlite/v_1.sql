CREATE TABLE versao_db (versao INTEGER);
