CREATE TABLE sat_emitido (chaveAcesso TEXT, assinaturaQRCode TEXT, dataformatosat TEXT, valorTotal TEXT, cpfCNPJDest TEXT, data TEXT DEFAULT (datetime('now','localtime')));
