-- Test only: a script with two statements, both of which must run.
CREATE TABLE teste_script_a (a TEXT);
CREATE TABLE teste_script_b (b TEXT);
