CREATE TABLE dfe_sequence (cnpj TEXT, serie INTEGER, modelo INTEGER, tipoAmbiente INTEGER, proximoNumero INTEGER, dataModificacao TEXT);
