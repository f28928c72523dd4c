CREATE TABLE resposta_vfpe (sessao INTEGER, numeroDocumento TEXT, resposta TEXT, tag TEXT, data TEXT DEFAULT (datetime('now','localtime')));
