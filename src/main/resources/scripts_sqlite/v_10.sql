CREATE TABLE motor_calculo_operacao (id TEXT, operacao TEXT, configuracao_id TEXT);
