CREATE TABLE motor_calculo_emissor (id TEXT, cnpj TEXT, regime_tributario TEXT, configuracao_id TEXT);
