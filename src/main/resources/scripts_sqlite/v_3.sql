CREATE TABLE resposta_sat (sessao INTEGER, chaveAcesso TEXT, numeroDocumento TEXT, resposta TEXT, data TEXT DEFAULT (datetime('now','localtime')));
