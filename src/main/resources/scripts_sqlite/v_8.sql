CREATE TABLE motor_calculo_configuracao (id TEXT, created_at TEXT);
