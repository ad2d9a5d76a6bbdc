#!/usr/bin/env bash
# Richtet die lokale Pegeldatenbank ein, wo sie fehlt: startet PostgreSQL (installiert es mit
# apt-get, wo es fehlt), legt Rolle und Datenbank an und lädt Schema und Beispieldaten.
# Mit --neu wird die Datenbank zuvor verworfen.
# Die Beispieldaten (stubs/beispieldaten.sql) stehen für die Produktionsdatenbank der Pegeldaten.
set -euo pipefail
cd "$(dirname "$0")/.."

if ! command -v pg_ctlcluster >/dev/null 2>&1; then
    apt-get update && apt-get install -y postgresql
fi
if ! pg_lsclusters -h | grep -q ' online'; then
    pg_ctlcluster --skip-systemctl-redirect 15 main start
fi

psql_admin() { su postgres -c "psql -v ON_ERROR_STOP=1 -q $*"; }

if [ "${1:-}" = "--neu" ]; then
    psql_admin "-c \"DROP DATABASE IF EXISTS pegeldaten\""
fi

if [ -z "$(psql_admin "-tAc \"SELECT 1 FROM pg_roles WHERE rolname = 'marlin'\"")" ]; then
    psql_admin "-c \"CREATE ROLE marlin LOGIN PASSWORD 'marlin'\""
fi
if [ -z "$(psql_admin "-tAc \"SELECT 1 FROM pg_database WHERE datname = 'pegeldaten'\"")" ]; then
    psql_admin "-c \"CREATE DATABASE pegeldaten OWNER marlin\""
    for f in src/main/resources/db/schema.sql stubs/beispieldaten.sql; do
        if [ -f "$f" ]; then
            PGPASSWORD=marlin psql -v ON_ERROR_STOP=1 -q -h localhost -U marlin -d pegeldaten -f "$f"
        fi
    done
fi
